package com.renvodor.api.dtos

import java.util.Date

/**
 * Gender and UserType keep 0 when their keys are absent, because Gson starts from the no-arg
 * constructor's defaults.
 */
class UserDto {
    lateinit var Guid: String
    var ProviderUId: String? = null
    var ProviderId: String? = null
    lateinit var Name: String
    var MainPhotoGuid: String? = null
    var Gender: Int = 0
    var DateOfBirth: Date? = null
    var UserType: Int = 0
    var DateCreated: Date? = null
    var DateModified: Date? = null
    var Locale: String? = null
    var LastSeenTimestamp: Date? = null
}
