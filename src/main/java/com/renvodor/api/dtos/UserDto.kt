/*
 * Mutable user record deserialized by Gson from capitalized JSON keys. Only guid and name are
 * lateinit; other fields keep their defaults, null or zero, when the JSON omits them.
 */
package com.renvodor.api.dtos

import com.google.gson.annotations.SerializedName

import java.util.Date

class UserDto {
    @SerializedName("Guid")
    lateinit var guid: String
    @SerializedName("ProviderUId")
    var providerUId: String? = null
    @SerializedName("ProviderId")
    var providerId: String? = null
    @SerializedName("Name")
    lateinit var name: String
    @SerializedName("MainPhotoGuid")
    var mainPhotoGuid: String? = null
    /**
     * Raw integer code; an absent key leaves 0, which the code cannot tell apart from a sent 0.
     */
    @SerializedName("Gender")
    var gender: Int = 0
    @SerializedName("DateOfBirth")
    var dateOfBirth: Date? = null
    @SerializedName("UserType")
    var userType: Int = 0
    @SerializedName("DateCreated")
    var dateCreated: Date? = null
    @SerializedName("DateModified")
    var dateModified: Date? = null
    @SerializedName("Locale")
    var locale: String? = null
    @SerializedName("LastSeenTimestamp")
    var lastSeenTimestamp: Date? = null
}
