/*
 * Builds a lenient Gson whose dates use one fixed pattern ending in a literal Z.
 */
package app.common

import com.google.gson.Gson
import com.google.gson.GsonBuilder

fun createGson(): Gson {
    val gsonBuilder = GsonBuilder()
    gsonBuilder.setLenient()
    gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    return gsonBuilder.create()
}
