/*
 * Gives Gson List<UserConfig> when UserConfigCache rereads a freshly created file.
 */
package app.cache

import com.google.gson.reflect.TypeToken
import com.renvodor.caching.dataObjects.UserConfig

class UserConfigFallbackToken : TypeToken<List<UserConfig>>()
