/*
 * Wraps a mutable map from string keys to UserDto values, which callers can change in place.
 */
package com.renvodor.caching.dataObjects

import com.renvodor.api.dtos.UserDto

class UserGuidToUserDto(val list: MutableMap<String, UserDto>)
