/*
 * Gives Gson the UserGuidToUserDto type for reading the user cache.
 */
package app.cache

import com.google.gson.reflect.TypeToken
import com.renvodor.caching.dataObjects.UserGuidToUserDto

class UserDtoMapToken : TypeToken<UserGuidToUserDto>() {
}
