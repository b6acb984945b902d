/*
 * Holds one user's profile data (identity, session token, photo, role, timestamps and last
 * position) as a mutable Serializable object. Equality and hash code use only guid, name,
 * userType, mainPhotoGuid and dateCreated, so two objects that differ only in token, locale,
 * location or the other dates count as equal.
 */
package com.renvodor.base.user

import com.renvodor.api.dtos.LatLng
import com.renvodor.userProfile.enums.Gender

import java.io.Serializable
import java.util.Date

class UserInfo : Serializable {

    lateinit var name: String
    lateinit var guid: String
    lateinit var gender: Gender
    var locale: String? = null


    lateinit var token: String

    var providerId: String? = null
    var providerUId: String? = null

    var mainPhotoGuid: String? = null
    var userType: UserTypes = UserTypes.undefined
    var lastSeenTimestamp: Date? = null
    var dateCreated: Date? = null
    var dateModified: Date? = null
    var dateOfBirth: Date? = null
    var lastLocation: LatLng? = null

    /**
     * Reads guid and name, which are lateinit, so comparing or hashing before both are set throws
     * UninitializedPropertyAccessException.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other?.javaClass != UserInfo::class.java) {
            return false
        }
        other as UserInfo
        return other.guid == guid && other.name == name && other.userType == userType && other.mainPhotoGuid == mainPhotoGuid && other.dateCreated == dateCreated
    }

    override fun hashCode(): Int {
        var result = guid.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + userType.hashCode()
        result = 31 * result + (mainPhotoGuid?.hashCode() ?: 0)
        result = 31 * result + (dateCreated?.hashCode() ?: 0)
        return result
    }
}
