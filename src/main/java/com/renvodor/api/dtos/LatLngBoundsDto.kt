package com.renvodor.api.dtos

/**
 * Gson reads these property names as the JSON keys. Respelling one changes what it reads.
 */
class LatLngBoundsDto(
        val Norhteast: LatLng,
        val Southwest: LatLng
)
