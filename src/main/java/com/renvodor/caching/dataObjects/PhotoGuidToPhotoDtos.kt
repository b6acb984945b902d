/*
 * Wraps a mutable map from string keys to UserPhotoDto values, which callers can change in place.
 */
package com.renvodor.caching.dataObjects

import com.renvodor.api.dtos.UserPhotoDto

class PhotoGuidToPhotoDtos(
    val list: MutableMap<String, UserPhotoDto>
)
