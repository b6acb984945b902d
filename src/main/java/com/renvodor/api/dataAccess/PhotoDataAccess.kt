/*
 * Reads and writes the server's user photos. Each suspend method sends one request through
 * RequestSender, awaits it and requires one exact status code. The three Outcome methods then map
 * the JSON body to UserPhotoDto values with a Gson built by createGson. No exception leaves these
 * methods; each is turned into a failed Outcome or OperationResult. The only shared state is the
 * injected sender, so the methods can be called in any order.
 */
package com.renvodor.api.dataAccess

import app.api.RequestBodies
import app.common.createGson
import app.common.result.OperationResult
import app.common.result.Outcome
import com.google.gson.reflect.TypeToken
import com.renvodor.api.dtos.UserPhotoDto
import com.renvodor.api.emuns.HttpStatusCodes
import com.renvodor.api.emuns.HttpTypes
import com.renvodor.api.services.RequestSender
import com.renvodor.base.user.UserInfoHolder
import java.net.SocketTimeoutException

class PhotoDataAccess(
    private val requestSender: RequestSender
) {
    /**
     * The upload path uses the guid read from UserInfoHolder.INSTANCE at call time, so the photo
     * goes to whichever user is held there at that moment; the bytes are sent as a base64 body.
     */
    suspend fun addPhotoAsync(data: ByteArray): Outcome<UserPhotoDto> {
        try {
            val response = requestSender.sendAsync(
                HttpTypes.Post,
                "users/${UserInfoHolder.INSTANCE.guid}/photos",
                RequestBodies.toBase64Body(data)
            ).await()

            // A null response fails here too, because response?.code is then null and never equals
            // Ok's code, and the message then shows "null". Passing this check smart-casts
            // response to non-null for the lines below.
            if(response?.code != HttpStatusCodes.Ok.code){
                return Outcome.failure("The code returned from the server is ${response?.code}")
            }

            val gson = createGson()
            val responseBody = response.body!!.string()

            val userPhotoDto: UserPhotoDto = gson.fromJson(responseBody, object : TypeToken<UserPhotoDto>() {}.type)
            return Outcome.success(userPhotoDto)
        }
        catch (e: Exception){
            // 24 flags a timed-out request, -1 any other failure
            return Outcome.failure("Something went wrong: ${e.message}", errorCode = if(e is SocketTimeoutException) 24 else -1)
        }
    }

    suspend fun getAllUserPhotos(userGuid: String): Outcome<List<UserPhotoDto>> {
        try {
            val response = requestSender.sendAsync(
                HttpTypes.Get,
                "users/$userGuid/photos"
            ).await()

            if(response?.code != HttpStatusCodes.Ok.code){
                return Outcome.failure("The code returned from the server is ${response?.code}")
            }

            val gson = createGson()
            val responseBody = response.body!!.string()

            // The anonymous TypeToken subclass keeps the List element type at runtime, so Gson
            // builds UserPhotoDto items rather than untyped maps.
            val listUserPhotoDto: List<UserPhotoDto> = gson.fromJson(responseBody, object : TypeToken<List<UserPhotoDto>>() {}.type)
            return Outcome.success(listUserPhotoDto)
        }
        catch (e: Exception){
            return Outcome.failure("Something went wrong: ${e.message}", errorCode = if(e is SocketTimeoutException) 24 else -1)
        }
    }

    suspend fun getPhoto(photoGuid: String): Outcome<UserPhotoDto> {
        try {
            val response = requestSender.sendAsync(
                HttpTypes.Get,
                "photos/$photoGuid"
            ).await()

            if(response?.code != HttpStatusCodes.Ok.code){
                return Outcome.failure("The code returned from the server is ${response?.code}")
            }

            val gson = createGson()

            val userPhotoDto: UserPhotoDto = gson.fromJson(response.body!!.string(), UserPhotoDto::class.java)
            return Outcome.success(userPhotoDto)
        }
        catch (e: Exception){
            return Outcome.failure("Something went wrong: ${e.message}", errorCode = if(e is SocketTimeoutException) 24 else -1)
        }
    }

    suspend fun deletePhoto(photoGuid: String): OperationResult {
        try {
            val response = requestSender.sendAsync(
                HttpTypes.Delete,
                "photos/$photoGuid"
            ).await()

            // Deletion counts as done only on NoContent, so an Ok reply from the server is
            // reported as an error.
            if(response == null || response.code != HttpStatusCodes.NoContent.code){
                return OperationResult.createError("The code returned from the server is ${response?.code}")
            }

            return OperationResult.create()
        }
        catch (e: Exception){
           // Exceptions map to the same codes as in the Outcome methods, but are wrapped in
           // OperationResult.
           return OperationResult.createError("Something went wrong: ${e.message}", errorCode = if(e is SocketTimeoutException) 24 else -1)
        }
    }
}
