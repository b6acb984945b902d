/*
 * Sends application and user requests to the backend through RequestSender. The two suspending
 * methods await the response themselves and turn both the status code and any thrown exception
 * into a result object, so callers get no exception from them. The other three return the Deferred
 * without awaiting it, which leaves awaiting, status checks and error handling to the caller. User
 * paths and bodies read the guid from UserInfoHolder.INSTANCE at call time.
 */
package com.renvodor.api.dataAccess

import app.api.RequestBodies
import app.common.result.OperationResult
import app.common.result.Outcome
import com.renvodor.api.emuns.HttpStatusCodes
import com.renvodor.api.emuns.HttpTypes
import com.renvodor.api.services.RequestSender
import com.renvodor.base.user.UserInfoHolder
import java.net.SocketTimeoutException
import kotlinx.coroutines.Deferred
import okhttp3.Response

class ApplicationDataAccess(private val requestSender: RequestSender) {
    /**
     * Succeeds only when the code equals HttpStatusCodes.Ok, and the success carries that code;
     * any other code, say 404, gives a failure with 404 in both the message and the code.
     */
    suspend fun checkIfAppRegistered(appGuid: String): Outcome<Int> =
        try {
            // Awaiting inside the try sends network errors, including a timeout, to the catch
            // below.
            requestSender.sendAsync(HttpTypes.Get, "application/$appGuid").await()!!.let {
                if(it.code == HttpStatusCodes.Ok.code)
                    Outcome.success(it.code)
                else
                    Outcome.failure("The response code is - ${it.code}", it.code)
            }
        } catch (e: Exception) {
            // 24 marks a timeout, -1 any other failure
            Outcome.failure("Something went wrong: ${e.message}", if (e is SocketTimeoutException) 24 else -1)
        }

    // Registers the application with the given GUID.
    fun registerApp(appGuid: String): Deferred<Response> =
        requestSender.sendAsync(HttpTypes.Post, "application/register", RequestBodies.toJsonBody(appGuid))

    // Adds the current user to the application.
    fun addUserToApp(appGuid: String): Deferred<Response> =
        requestSender.sendAsync(HttpTypes.Patch, "application/$appGuid/users/add", RequestBodies.toJsonBody(UserInfoHolder.INSTANCE.guid))

    // Logs the current user off from the application.
    fun logoffUser(appGuid: String): Deferred<Response> =
        requestSender.sendAsync(HttpTypes.Patch, "users/${UserInfoHolder.INSTANCE.guid}/logoff", RequestBodies.toJsonBody(appGuid))

    // Deletes the profile of the current user.
    suspend fun deleteProfile(): OperationResult =
        try {
            requestSender.sendAsync(HttpTypes.Patch, "users/${UserInfoHolder.INSTANCE.guid}/delete-profile", RequestBodies.toJsonBody(""))
                .await()!!.let {
                    // Unlike checkIfAppRegistered, success here carries no status code, and a
                    // non-Ok code shows up only inside the message text.
                    if (it.code == HttpStatusCodes.Ok.code)
                        OperationResult.create()
                    else
                        OperationResult.createError("Status code ->> ${it.code}")
                }
        } catch (e: Exception) {
            // 24 marks a timeout, -1 any other failure
            OperationResult.createError("Something went wrong: ${e.message}", if (e is SocketTimeoutException) 24 else -1)
        }
}
