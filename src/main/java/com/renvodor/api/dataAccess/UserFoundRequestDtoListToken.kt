/*
 * Gson type token for deserializing a JSON array into List<UserFoundRequestDto>.
 */
package com.renvodor.api.dataAccess

import com.google.gson.reflect.TypeToken
import com.renvodor.api.dtos.UserFoundRequestDto

class UserFoundRequestDtoListToken : TypeToken<List<UserFoundRequestDto>>()
