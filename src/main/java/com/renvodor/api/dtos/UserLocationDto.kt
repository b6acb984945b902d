package com.renvodor.api.dtos

import java.util.Date

/**
 * When Gson finds no coordinate keys, Latitude and Longitude stay 0.0, which looks the same as a
 * real zero.
 */
class UserLocationDto {
    lateinit var Guid: String
    lateinit var UserGuid: String
    lateinit var DateCreated: Date
    var Latitude: Double = 0.0
    var Longitude: Double = 0.0
}
