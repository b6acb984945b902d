package com.renvodor.api.dtos

import com.google.gson.annotations.SerializedName

/**
 * Gson reads the annotated names as the JSON keys. Respelling one changes what it reads.
 */
class LatLngBoundsDto(
        @SerializedName("Norhteast")
        val norhteast: LatLng,
        @SerializedName("Southwest")
        val southwest: LatLng
)
