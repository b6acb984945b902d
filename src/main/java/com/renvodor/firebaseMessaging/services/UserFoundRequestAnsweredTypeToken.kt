/*
 * Gson type token used to parse answered-request JSON into UserFoundRequestDto.
 */
package com.renvodor.firebaseMessaging.services

import com.google.gson.reflect.TypeToken
import com.renvodor.api.dtos.UserFoundRequestDto

class UserFoundRequestAnsweredTypeToken : TypeToken<UserFoundRequestDto>()
