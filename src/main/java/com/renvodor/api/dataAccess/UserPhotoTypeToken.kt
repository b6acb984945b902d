/*
 * Wraps UserPhotoDto in a TypeToken so Gson can take its type as a Type object.
 */
package com.renvodor.api.dataAccess

import com.google.gson.reflect.TypeToken
import com.renvodor.api.dtos.UserPhotoDto

class UserPhotoTypeToken: TypeToken<UserPhotoDto>()
