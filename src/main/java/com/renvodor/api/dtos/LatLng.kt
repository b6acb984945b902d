package com.renvodor.api.dtos

import java.io.Serializable

/**
 * Serializable is required because UserFoundRequestDto is Serializable and holds two of these.
 */
class LatLng(
        val Latitude: Double,
        val Longitude: Double
): Serializable
{
}
