/*
 * Sends user HTTP requests through the injected RequestSender and turns each reply into an Outcome
 * of UserInfo. The suspend methods serialize the dto, await the reply and reject any status other
 * than Ok. They then parse the body with Gson into a UserDto and convert it with toUserInfo.
 * Thrown exceptions become failures with code 24 for socket timeouts and -1 otherwise.
 */
package com.renvodor.api.dataAccess

import app.api.RequestBodies
import app.common.createGson
import app.common.result.Outcome
import com.renvodor.api.dtos.UserDto
import com.renvodor.api.emuns.HttpStatusCodes
import com.renvodor.api.emuns.HttpTypes
import com.renvodor.api.services.RequestSender
import com.renvodor.base.user.UserInfo
import com.renvodor.common.converters.toUserInfo
import java.net.SocketTimeoutException

class UserDataAccess(private val requestSender: RequestSender) {

    suspend fun registerNewUser(dto: UserDto): Outcome<UserInfo> {
        return try {
            val requestBody = RequestBodies.toJsonBody(dto)

            requestSender
                    .sendAsync(
                            HttpTypes.Post, "users", requestBody, true)
                    .await().let {
                        // A missing reply is reported as status null, and the error body text is
                        // added; only this method includes it.
                        if (it == null || it.code != HttpStatusCodes.Ok.code) {
                            return Outcome.failure("Status code = ${it?.code}, error = ${it?.body?.string()}")
                        }
                        // An empty body makes !! throw, and the catch below turns that into a
                        // failure with code -1.
                        val newUserDto : UserDto = createGson().fromJson(it.body!!.string(), UserDto::class.java)
                        Outcome.success(newUserDto.toUserInfo())
                    }
        } catch (e: Exception) {
            // timeouts get their own error code
            Outcome.failure("Something went wrong: ${e.message}",
                    if(e is SocketTimeoutException) 24 else -1)
        }
    }

    suspend fun updateUserInfoAsync(dto: UserDto): Outcome<UserInfo> {
        return try {
            val requestBody = RequestBodies.toJsonBody(dto)
            // Unlike registerNewUser, a null reply throws here and ends as a -1 failure, not a
            // status message.
            requestSender.sendAsync(HttpTypes.Patch, "users", requestBody).await()!!.let {
                if (it.code != HttpStatusCodes.Ok.code) {
                    // This return leaves the whole function, not just the let block.
                    return Outcome.failure("Status code = ${it.code}")
                }
                Outcome.success(
                        createGson().fromJson(it.body!!.string(), UserDto::class.java).toUserInfo())
            }
        } catch (e: Exception) {
            Outcome.failure("Something went wrong: ${e.message}",
                    if(e is SocketTimeoutException) 24 else -1)
        }
    }

    suspend fun getUser(userId: String): Outcome<UserInfo> = try {
        requestSender.sendAsync(HttpTypes.Get, "users/$userId")
                .await()!!.let {
                    if (it.code != HttpStatusCodes.Ok.code) {
                        return Outcome.failure("Status code = ${it.code}")
                    }
                    Outcome.success(createGson().fromJson(it.body!!.string(), UserDto::class.java).toUserInfo())
                }
    } catch (e: Exception) {
        Outcome.failure("Something went wrong: ${e.message}",
                if(e is SocketTimeoutException) 24 else -1)
    }

    /**
     * Not suspending and outside any try, so it returns sendAsync's result unawaited, and the
     * caller must await it and handle its errors.
     */
    fun updateToken(newToken: String, appId: String) =
        requestSender.sendAsync(
            HttpTypes.Patch,
            "application/$appId/token/update",
            requestBody = RequestBodies.toJsonBody(newToken)
        )

}
