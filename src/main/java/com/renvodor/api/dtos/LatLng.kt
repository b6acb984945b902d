/*
 * Immutable coordinate pair, read by Gson from capitalized keys and Java-serializable.
 */
package com.renvodor.api.dtos

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class LatLng(
        @SerializedName("Latitude")
        val latitude: Double,
        @SerializedName("Longitude")
        val longitude: Double
): Serializable
{
}
