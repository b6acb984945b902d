/*
 * Gson type token that captures UserFoundRequestDto for deserializing a single object.
 */
package com.renvodor.api.dataAccess

import com.google.gson.reflect.TypeToken
import com.renvodor.api.dtos.UserFoundRequestDto

class UserFoundRequestDtoOtherToken : TypeToken<UserFoundRequestDto>()
