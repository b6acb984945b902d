/*
 * Converts between the API's LatLng and the Google Maps LatLng by copying latitude and longitude.
 */
package com.renvodor.common.converters

import com.renvodor.api.dtos.LatLng

fun LatLng.toGoogleLatLng() : com.google.android.gms.maps.model.LatLng {
    return com.google.android.gms.maps.model.LatLng(this.latitude, this.longitude)
}

/**
 * This is the reverse of toGoogleLatLng, so a round trip keeps both coordinates.
 */
fun com.google.android.gms.maps.model.LatLng.toLocalLatLng() : LatLng {
    return LatLng(this.latitude, this.longitude)
}
