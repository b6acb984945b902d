/*
 * Carries the generic list-of-pairs type of UserFoundRequestDto and UserDto for Gson.
 */
package app.cache

import com.google.gson.reflect.TypeToken
import com.renvodor.api.dtos.UserDto
import com.renvodor.api.dtos.UserFoundRequestDto
import kotlin.Pair

class PendingUserPairsToken : TypeToken<List<Pair<UserFoundRequestDto, UserDto>>>()
