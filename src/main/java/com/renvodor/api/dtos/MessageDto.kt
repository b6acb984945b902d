/*
 * Mutable message record filled by Gson from capitalized JSON keys; guid defaults to empty and
 * both dates to null.
 */
package com.renvodor.api.dtos

import com.google.gson.annotations.SerializedName

import java.util.Date

class MessageDto {
    @SerializedName("Guid")
    var guid: String = ""
    /**
     * Reading a lateinit property before it is set throws UninitializedPropertyAccessException.
     */
    @SerializedName("FromUserGuid")
    lateinit var fromUserGuid: String
    @SerializedName("ToUserGuid")
    lateinit var toUserGuid: String
    @SerializedName("MessageBody")
    lateinit var messageBody: String
    @SerializedName("DateCreated")
    var dateCreated: Date? = null
    @SerializedName("DateRead")
    var dateRead: Date? = null
}
