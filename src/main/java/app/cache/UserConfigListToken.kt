/*
 * Gives Gson List<UserConfig> for UserConfigCache's first read of its file.
 */
package app.cache

import com.google.gson.reflect.TypeToken
import com.renvodor.caching.dataObjects.UserConfig

class UserConfigListToken : TypeToken<List<UserConfig>>() {
}
