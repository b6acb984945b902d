/*
 * Supplies the List<UserLocationDto> type for generic Gson parsing.
 */
package com.renvodor.api.dataAccess

import com.google.gson.reflect.TypeToken
import com.renvodor.api.dtos.UserLocationDto

class UserLocationListToken: TypeToken<List<UserLocationDto>>()
