/*
 * Gson type token used to parse raised-request JSON into UserFoundRequestDto.
 */
package com.renvodor.firebaseMessaging.services

import com.google.gson.reflect.TypeToken
import com.renvodor.api.dtos.UserFoundRequestDto

class UserFoundRequestRaisedTypeToken : TypeToken<UserFoundRequestDto>()
