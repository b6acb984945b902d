/*
 * Wraps REST calls about user found-requests and their counts, turning each HTTP response into an
 * Outcome. Every method sends one request through the shared RequestSender, suspends on await, and
 * on status 200 parses the body: as JSON through a Gson from createGson, converted to
 * UserFoundRequest, or as plain text read as an Int for the count endpoints. Any other status
 * becomes a failure naming that status, and any exception on the way, parse errors included,
 * becomes a failure coded 24 for a socket timeout and -1 otherwise. Only the pending-events call
 * reads global state, the guid in UserInfoHolder.
 */
package com.renvodor.api.dataAccess

import app.api.RequestBodies
import app.common.createGson
import app.common.result.Outcome
import com.google.gson.reflect.TypeToken
import com.renvodor.api.dtos.UserFoundRequestDto
import com.renvodor.api.emuns.HttpStatusCodes
import com.renvodor.api.emuns.HttpTypes
import com.renvodor.api.services.RequestSender
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.common.converters.toUserFoundRequest
import com.renvodor.common.converters.toUserFoundRequests
import com.renvodor.userEvents.dataObjects.UserFoundRequest
import java.net.SocketTimeoutException

class UserEventsDataAccess(private val requestSender: RequestSender) {
    /**
     * Posts the DTO as a JSON body and, on 200, reads the reply body as a single
     * UserFoundRequestDto.
     */
    suspend fun addFoundRequest(userFoundRequestDto: UserFoundRequestDto): Outcome<UserFoundRequest> = try {
        val response = requestSender.sendAsync(
            HttpTypes.Post,
            "users/events/requests/found",
            RequestBodies.toJsonBody(userFoundRequestDto)
        ).await()
        // With a null response the safe call yields null, the comparison is false, and the else
        // branch reports "Status code = null".
        if (response?.code == HttpStatusCodes.Ok.code) {
            val gson = createGson()
            // A null body makes the !! throw, which the catch below reports with code -1.
            val dto = gson.fromJson<UserFoundRequestDto>(response.body!!.string(), UserFoundRequestDto::class.java)
            Outcome.success(dto.toUserFoundRequest())
        } else {
            Outcome.failure("Status code = ${response?.code}")
        }
    } catch (e: Exception) {
        // Only SocketTimeoutException gets 24; JSON, number-format and null errors all get -1.
        val code = if (e is SocketTimeoutException) 24 else -1
        Outcome.failure("Something went wrong: ${e.message}", code)
    }

    suspend fun getNumberOfPeopleFoundByUser(userId: String): Outcome<Int> = try {
        val response = requestSender.sendAsync(
            HttpTypes.Get,
            "users/$userId/events/found_people_number"
        ).await()
        if (response?.code == HttpStatusCodes.Ok.code) {
            // Kotlin's toInt does not trim, so a body of "7" gives 7 but "7\n" or a quoted "\"7\""
            // throws NumberFormatException and ends as a -1 failure.
            val numberOfPeopleFound = response.body!!.string().toInt()
            Outcome.success(numberOfPeopleFound)

        } else {
            // Unlike addFoundRequest, this failure also carries the HTTP status as its code. If
            // the response is null, the !! throws and the catch reports -1 instead.
            Outcome.failure(
                "Status code = ${response?.code}",
                response!!.code
            )

        }
    } catch (e: Exception) {
        val code = if (e is SocketTimeoutException) 24 else -1
        Outcome.failure("Something went wrong: ${e.message}", code)
    }

    suspend fun getNumberOfPeopleUserHidFrom(userId: String): Outcome<Int> = try {
        val response = requestSender.sendAsync(
            HttpTypes.Get,
            "users/$userId/events/hid_from_people_number"
        ).await()
        // Same parsing rules as the found-people count: the body must be bare digits.
        if (response?.code == HttpStatusCodes.Ok.code) {
            val numberOfPeopleHidFrom = response.body!!.string().toInt()
            Outcome.success(numberOfPeopleHidFrom)

        } else {
            Outcome.failure(
                "Status code = ${response?.code}",
                response!!.code
            )

        }
    } catch (e: Exception) {
        val code = if (e is SocketTimeoutException) 24 else -1
        Outcome.failure("Something went wrong: ${e.message}", code)
    }

    /**
     * Returns every event of the given user as a list, empty if the server sends an empty JSON
     * array.
     */
    suspend fun getUserEvents(userId: String): Outcome<List<UserFoundRequest>> = try {
        val response = requestSender.sendAsync(
            HttpTypes.Get,
            "users/$userId/events"
        ).await()

        if (response?.code == HttpStatusCodes.Ok.code) {
            val gson = createGson()
            val responseBody = response.body!!.string()
            // The anonymous TypeToken keeps the element type; with List::class.java Gson would
            // build maps instead of UserFoundRequestDto objects.
            val dtos = gson.fromJson<List<UserFoundRequestDto>>(
                responseBody,
                object : TypeToken<List<UserFoundRequestDto>>() {}.type
            )
            Outcome.success(dtos.toUserFoundRequests())

        } else {
            Outcome.failure("Status code = ${response?.code}")
        }
    } catch (e: Exception) {
        val code = if (e is SocketTimeoutException) 24 else -1
        Outcome.failure("Something went wrong: ${e.message}", code)
    }

    /**
     * Both ids are placed into the path as given, e.g. user "u1" and event "e9" give
     * users/u1/events/e9.
     */
    suspend fun getUserEvent(userId: String, userEventId: String): Outcome<UserFoundRequest> = try {
        val response = requestSender.sendAsync(
            HttpTypes.Get,
            "users/$userId/events/$userEventId"
        ).await()

        if (response?.code == HttpStatusCodes.Ok.code) {
            val gson = createGson()
            val responseBody = response.body!!.string()
            val dto =
                gson.fromJson<UserFoundRequestDto>(responseBody, object : TypeToken<UserFoundRequestDto>() {}.type)
            Outcome.success(dto.toUserFoundRequest())

        } else {
            Outcome.failure("Status code = ${response?.code}")
        }
    } catch (e: Exception) {
        val code = if (e is SocketTimeoutException) 24 else -1
        Outcome.failure("Something went wrong: ${e.message}", code)
    }

    /**
     * Sends a PATCH whose JSON body is just the number, e.g. answer 1 becomes the body 1, and
     * expects the updated request back.
     */
    suspend fun updateFoundRequestStatus(registrationId: String, requestId: String, answer: Int): Outcome<UserFoundRequest> =
        try {
            val response = requestSender.sendAsync(
                HttpTypes.Patch,
                "users/$registrationId/events/requests/found/$requestId",
                RequestBodies.toJsonBody(answer)
            ).await()

            if (response?.code == HttpStatusCodes.Ok.code) {
                val gson = createGson()
                val body = response.body!!.string()
                val dto = gson.fromJson<UserFoundRequestDto>(body, object : TypeToken<UserFoundRequestDto>() {}.type)
                Outcome.success(dto.toUserFoundRequest())
            } else {
                Outcome.failure("Status code = ${response?.code}")
            }
        } catch (e: Exception) {
            val code = if (e is SocketTimeoutException) 24 else -1
            Outcome.failure("Something went wrong: ${e.message}", code)
        }

    /**
     * Looks a found-request up by chat id; on a non-200 reply the HTTP status is passed on as the
     * failure code.
     */
    suspend fun didIFindUser(chatId: String): Outcome<UserFoundRequest> = try {

        val response = requestSender.sendAsync(
            HttpTypes.Get,
            "users/checkfound/$chatId"
        ).await()

        if (response?.code == HttpStatusCodes.Ok.code) {
            val gson = createGson()
            val body = response.body!!.string()
            val dto = gson.fromJson<UserFoundRequestDto>(body, object : TypeToken<UserFoundRequestDto>() {}.type)
            Outcome.success(dto.toUserFoundRequest())

        } else {
            Outcome.failure("Status code = ${response?.code}", response!!.code)

        }
    } catch (e: Exception) {
        val code = if (e is SocketTimeoutException) 24 else -1
        Outcome.failure("Something went wrong: ${e.message}", code)
    }

    suspend fun getNumberOfPendingEvents(): Outcome<Int> = try {

        // The user id comes from the global UserInfoHolder, so its guid must be set before this is
        // called, or the path is built from whatever value it holds.
        val response = requestSender.sendAsync(
            HttpTypes.Get,
            "users/${UserInfoHolder.INSTANCE.guid}/number-not-answered"
        ).await()

        if (response?.code == HttpStatusCodes.Ok.code) {
            val body = response.body!!.string()
            // The body must be bare digits such as "3", or the resulting NumberFormatException
            // ends as a -1 failure.
            val number = body.toInt()
            Outcome.success(number)

        } else {
            Outcome.failure("Status code = ${response?.code}", response!!.code)

        }
    } catch (e: Exception) {
        val code = if (e is SocketTimeoutException) 24 else -1
        Outcome.failure("Something went wrong: ${e.message}", code)
    }

}
