/*
 * Keeps the full List<UserPhotoDto> type so Gson can see the element type despite erasure.
 */
package com.renvodor.api.dataAccess

import com.google.gson.reflect.TypeToken
import com.renvodor.api.dtos.UserPhotoDto

class UserPhotoListTypeToken: TypeToken<List<UserPhotoDto>>()
