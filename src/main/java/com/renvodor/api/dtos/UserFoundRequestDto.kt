/*
 * Mutable, Java-serializable request record read by Gson, linking a creator and a hider with each
 * one's LatLng location. Status is a raw integer defaulting to 0; dateAnswered and
 * previousRequestGuid are the only nullable fields.
 */
package com.renvodor.api.dtos

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

class UserFoundRequestDto: Serializable
{
    @SerializedName("Guid")
    lateinit var guid: String
    @SerializedName("CreatorGuid")
    lateinit var creatorGuid: String
    @SerializedName("HiderGuid")
    lateinit var hiderGuid: String
    // LatLng must stay Serializable, or serializing this request fails.
    @SerializedName("CreatorLocation")
    lateinit var creatorLocation: LatLng
    @SerializedName("HiderLocation")
    lateinit var hiderLocation: LatLng
    @SerializedName("Status")
    var status: Int = 0
    @SerializedName("DateCreated")
    lateinit var dateCreated: Date
    @SerializedName("DateAnswered")
    var dateAnswered: Date? = null
    @SerializedName("PreviousRequestGuid")
    var previousRequestGuid: String? = null
}
