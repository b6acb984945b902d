/*
 * Builds and runs one authenticated HTTP call per sendAsync call on a GlobalScope coroutine,
 * handing back the OkHttp Response through a Deferred. Each call creates its own OkHttpClient with
 * a 25 second connect timeout. It joins the configured server URL with "/api/" and the segment,
 * and adds the user's Token and Guid headers before the verb is chosen.
 */
package com.renvodor.api.services

import com.renvodor.api.emuns.HttpTypes
import com.renvodor.base.ServerConfig
import com.renvodor.base.user.UserInfo
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.util.concurrent.TimeUnit

class RequestSender(private val user : UserInfo)
{
    fun sendAsync(
        type: HttpTypes,
        apiSegment: String,
        requestBody: RequestBody? = null,
        isNewUser: Boolean = false
    ): Deferred<Response> {

        val client = OkHttpClient.Builder()
            .connectTimeout(25, TimeUnit.SECONDS)
            .build()

        // toHttpUrl throws IllegalArgumentException for a string that is not a valid http or https
        // URL, and this runs before the coroutine starts, so the exception reaches the caller
        // directly.
        val url = "${ServerConfig.loadServerUrl()}/api/$apiSegment".toHttpUrl()

        return GlobalScope.async {
            val requestBuilder = Request.Builder()
                .header("Token", user.token)
                .header("Guid", user.guid)
                .url(url)


            // The NewUser header is added only when the flag is true; otherwise it is left out
            // entirely.
            if (isNewUser) {
                requestBuilder.header("NewUser", "true")
            }

            when (type) {
                HttpTypes.Get -> {
                    requestBuilder.get()
                }
                HttpTypes.Put -> {
                    if (requestBody == null) {
                        return@async "error"
                    }
                    requestBuilder.put(requestBody)
                }
                HttpTypes.Post -> {
                    if (requestBody == null) {
                        return@async "error"
                    }
                    requestBuilder.post(requestBody)
                }
                HttpTypes.Patch -> {
                    requestBody?.let { requestBuilder.patch(it) }
                }
                HttpTypes.Delete -> {
                    requestBuilder.delete()
                }
            }

            val request = requestBuilder.build()

            println("about to call server -> $url")
            // execute() blocks the coroutine's thread until the response arrives, and a network
            // IOException surfaces only when the Deferred is awaited.
            return@async client.newCall(request)
                .execute()
        } as Deferred<Response>
    }
}
