package com.renvodor.api.dtos

import java.io.Serializable
import java.util.Date

/**
 * Being Serializable lets these travel through Java serialization. Every field must stay
 * Serializable.
 */
class UserPhotoDto: Serializable {
    lateinit var Guid: String
    lateinit var Url: String
    lateinit var UserGuid: String
    lateinit var DateCreated: Date
}
