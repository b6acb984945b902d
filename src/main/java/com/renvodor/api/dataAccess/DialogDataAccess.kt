/*
 * Wraps the dialogue HTTP endpoints for the current user. Each suspend method sends a request
 * through RequestSender, awaits it and turns the response into an Outcome. Paths use
 * UserInfoHolder.INSTANCE.guid, so that holder must be filled before any call. A 200 body is
 * parsed with Gson and converted to MessageViewModel values or an Int, and any caught exception
 * becomes a failure. markAsRead instead hands back the raw Deferred.
 */
package com.renvodor.api.dataAccess

import app.api.RequestBodies
import app.common.createGson
import app.common.result.Outcome
import com.renvodor.api.dtos.MessageDto
import com.renvodor.api.emuns.HttpStatusCodes
import com.renvodor.api.emuns.HttpTypes
import com.renvodor.api.services.RequestSender
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.common.converters.toMessage
import com.renvodor.common.converters.toMessages
import com.renvodor.dialogues.viewModels.MessageViewModel
import java.net.SocketTimeoutException
import kotlinx.coroutines.Deferred
import okhttp3.Response

class DialogDataAccess(private val requestSender: RequestSender) {

    suspend fun getPreviewMessages(): Outcome<List<MessageViewModel>> {
        try {
            val response = requestSender
                .sendAsync(HttpTypes.Get, "dialogues/${UserInfoHolder.INSTANCE.guid}")
                .await()

            // Any status other than the OK code fails here without reading the body, including
            // other 2xx codes; for example, a 404 yields "Status code ->> 404".
            if (response.code != HttpStatusCodes.Ok.code) {
                return Outcome.failure("Status code ->> ${response.code}")
            }

            // A null body throws at !!, and the catch below turns that into a failure with error
            // code -1.
            val json = response.body!!.string()
            val dtos = createGson().fromJson<List<MessageDto>>(json, MessageListTypeToken().type)
            return Outcome.success(dtos.toMessages())
        } catch (ex: Exception) {
            // 24 marks a request timeout, -1 any other failure
            return Outcome.failure(
                "Something went wrong: ${ex.message}",
                errorCode = if (ex is SocketTimeoutException) 24 else -1
            )
        }
    }

    suspend fun getUnreadMessagesNumber(): Outcome<Int> {
        try {
            val response = requestSender
                .sendAsync(HttpTypes.Get, "dialogues/${UserInfoHolder.INSTANCE.guid}/unread-number")
                .await()

            if (response.code != HttpStatusCodes.Ok.code) {
                return Outcome.failure("Status code ->> ${response.code}")
            }

            // The body must be a bare integer. Text such as "3\n" or a JSON object makes toInt
            // throw NumberFormatException, which is reported as a failure with code -1.
            val number = response.body!!.string().toInt()
            return Outcome.success(number)
        } catch (ex: Exception) {
            // 24 marks a request timeout, -1 any other failure
            return Outcome.failure(
                "Something went wrong: ${ex.message}",
                errorCode = if (ex is SocketTimeoutException) 24 else -1
            )
        }
    }

    suspend fun getMessagesWithUser(userGuid: String): Outcome<List<MessageViewModel>> {
        try {
            val response = requestSender
                .sendAsync(HttpTypes.Get, "dialogues/${UserInfoHolder.INSTANCE.guid}?d=${userGuid}")
                .await()

            if (response.code != HttpStatusCodes.Ok.code) {
                return Outcome.failure("Status code ->> ${response.code}")
            }

            val json = response.body!!.string()
            val dtos = createGson().fromJson<List<MessageDto>>(json, MessageListTypeTokenAlt().type)
            return Outcome.success(dtos.toMessages())
        } catch (ex: Exception) {
            // 24 marks a request timeout, -1 any other failure
            return Outcome.failure(
                "Something went wrong: ${ex.message}",
                errorCode = if (ex is SocketTimeoutException) 24 else -1
            )
        }
    }

    suspend fun sendMessage(dto: MessageDto): Outcome<MessageViewModel> {
        try {
            // Building the body sits inside try, so its exceptions are caught too.
            val body = RequestBodies.toJsonBody(dto)
            val response = requestSender
                .sendAsync(HttpTypes.Post, "dialogues/send", body)
                .await()

            if (response.code != HttpStatusCodes.Ok.code) {
                return Outcome.failure("Status code ->> ${response.code}")
            }

            val json = response.body!!.string()
            // A single object is expected back, so the plain class is enough for Gson here, unlike
            // the list reads.
            val sent = createGson().fromJson<MessageDto>(json, MessageDto::class.java)
            return Outcome.success(sent.toMessage())
        } catch (ex: Exception) {
            // 24 marks a request timeout, -1 any other failure
            return Outcome.failure(
                "Something went wrong: ${ex.message}",
                errorCode = if (ex is SocketTimeoutException) 24 else -1
            )
        }
    }

    fun markAsRead(messageGuid: String): Deferred<Response> {
        // Nothing here is awaited or caught, so the caller must await the Deferred, check the
        // status code and handle exceptions itself.
        val body = RequestBodies.toJsonBody("")
        return requestSender.sendAsync(HttpTypes.Patch, "dialogues/messages/$messageGuid", body)
    }

}
