/*
 * Java-serializable photo record read by Gson; all four fields are lateinit, so each throws if
 * read before the JSON supplied it.
 */
package com.renvodor.api.dtos

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

class UserPhotoDto: Serializable {
    @SerializedName("Guid")
    lateinit var guid: String
    @SerializedName("Url")
    lateinit var url: String
    @SerializedName("UserGuid")
    lateinit var userGuid: String
    @SerializedName("DateCreated")
    lateinit var dateCreated: Date
}
