/*
 * Declares for Gson the type of a list of UserFoundRequestDto–UserDto pairs.
 */
package app.cache

import com.google.gson.reflect.TypeToken
import com.renvodor.api.dtos.UserDto
import com.renvodor.api.dtos.UserFoundRequestDto
import kotlin.Pair

class UserFoundPairsToken : TypeToken<List<Pair<UserFoundRequestDto, UserDto>>>()
