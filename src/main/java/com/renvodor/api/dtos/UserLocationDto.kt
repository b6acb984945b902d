/*
 * Mutable, Gson-filled record of a position tied to a user guid and a creation date; latitude and
 * longitude default to 0.0 when their keys are absent.
 */
package com.renvodor.api.dtos

import com.google.gson.annotations.SerializedName

import java.util.Date

class UserLocationDto {
    @SerializedName("Guid")
    lateinit var guid: String
    @SerializedName("UserGuid")
    lateinit var userGuid: String
    @SerializedName("DateCreated")
    lateinit var dateCreated: Date
    @SerializedName("Latitude")
    var latitude: Double = 0.0
    @SerializedName("Longitude")
    var longitude: Double = 0.0
}
