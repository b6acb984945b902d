/*
 * Holds one user's client-side state: their UserDto, login flag, last viewed map bounds and
 * tutorial flag.
 */
package com.renvodor.caching.dataObjects

import com.renvodor.api.dtos.LatLngBoundsDto
import com.renvodor.api.dtos.UserDto

class UserConfig(val guid: String,
                 val userDto: UserDto,
                 var isLoggedIn: Boolean,
                 var lastViewedBounds: LatLngBoundsDto?
                 ) {
    /**
     * This is not a constructor parameter, so every new instance starts false until a caller sets
     * it.
     */
    var tutorialShown = false
}
