/*
 * Fetches and stores user locations over HTTP through the injected RequestSender and wraps each
 * reply in an Outcome. Each method sends one request and awaits it. Only the Ok status code counts
 * as success, and any other code becomes a failure naming that code. Successful bodies are parsed
 * by a Gson from createGson into one UserLocationDto or a list of them. Exceptions are caught and
 * returned as failures, never rethrown.
 */
package com.renvodor.api.dataAccess

import app.api.RequestBodies
import app.common.createGson
import app.common.result.Outcome
import com.renvodor.api.dtos.LatLngBoundsDto
import com.renvodor.api.dtos.UserLocationDto
import com.renvodor.api.emuns.HttpStatusCodes
import com.renvodor.api.emuns.HttpTypes
import com.renvodor.api.services.RequestSender
import com.renvodor.base.user.UserInfoHolder
import java.net.SocketTimeoutException

class LocationDataAccess(private val requestSender: RequestSender) {
    suspend fun saveUserLocationAsync(userLocation: UserLocationDto): Outcome<UserLocationDto> {
        try {
            // The path uses the guid held in UserInfoHolder, read at call time, rather than an id
            // passed in.
            var response = requestSender.sendAsync(
                HttpTypes.Post,
                """users/${UserInfoHolder.INSTANCE.guid}/location""",
                RequestBodies.toJsonBody(userLocation)
            ).await()
            if (response.code != HttpStatusCodes.Ok.code)
                return Outcome.failure("Status code ->> ${response.code}")
            else {
                val gson = createGson()
                // If the reply has no body, the !! throws here, which the catch below turns into a
                // failure with code -1.
                val responseStr = response.body!!.string()
                val result = gson.fromJson(responseStr, UserLocationDto::class.java)
                return Outcome.success(result)
            }
        } catch (e: Exception) {
            // Timeouts get code 24 and every other exception gets -1, so callers can tell timeouts
            // apart by the code alone.
            return Outcome.failure(
                "Something went wrong: ${e.message}",
                if (e is SocketTimeoutException) 24 else -1
            )
        }
    }

    suspend fun getUserLastLocation(userId: String): Outcome<UserLocationDto> {
        try {
            val response = requestSender.sendAsync(HttpTypes.Get, "users/${userId}/location").await()
            if (response.code != HttpStatusCodes.Ok.code)
                return Outcome.failure("Status code ->> ${response.code}")
            else {
                val gson = createGson()
                val responseStr = response.body!!.string()
                val result = gson.fromJson(responseStr, UserLocationDto::class.java)
                return Outcome.success(result)
            }
        } catch (e: Exception) {
            return Outcome.failure(
                "Something went wrong: ${e.message}",
                if (e is SocketTimeoutException) 24 else -1
            )
        }
    }

    suspend fun getUserLocationsWithinBounds(locationBounds: LatLngBoundsDto): Outcome<List<UserLocationDto>> {
        try {
            val response = requestSender.sendAsync(
                HttpTypes.Get,
                """users/${locationBounds.norhteast.latitude}/${locationBounds.norhteast.longitude}/${locationBounds.southwest.latitude}/${locationBounds.southwest.longitude}/locations"""
            ).await()

            if (response.code != HttpStatusCodes.Ok.code) {
                return Outcome.failure("Status code ->> ${response.code}")
            } else {
                val gson = createGson()
                val responseStr = response.body!!.string()
                val result: List<UserLocationDto> =
                    gson.fromJson(responseStr, UserLocationListToken().type)
                return Outcome.success(result)
            }
        } catch (e: Exception) {
            return Outcome.failure(
                "Something went wrong: ${e.message}",
                if (e is SocketTimeoutException) 24 else -1
            )
        }
    }
}
