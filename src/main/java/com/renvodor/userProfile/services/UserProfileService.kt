/*
 * Loads, saves and deletes user profiles using a server data access layer and a local user cache.
 * Each successful server read is written to the cache, so later calls with useCache can skip the
 * network. A successful save then refreshes the shared UserInfoHolder.
 */
package com.renvodor.userProfile.services

import android.content.Intent
import app.cache.UserDtoCache
import app.common.result.Outcome
import com.renvodor.api.dataAccess.UserDataAccess
import com.renvodor.base.services.ApplicationInstanceService
import com.renvodor.base.user.UserInfo
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.common.converters.toUserDto
import com.renvodor.common.services.ActivityNavigator
import com.renvodor.logon.activities.SplashScreenActivity
import com.renvodor.logon.services.AuthService
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UserProfileService(
        private val userDataAccess: UserDataAccess,
        private val applicationInstanceService: ApplicationInstanceService,
        private val activityLauncher: ActivityNavigator,
        private val userCachingService: UserDtoCache) {

    /**
     * Even with useCache false, a successful server result is still written to the cache.
     */
    suspend fun getUser(userId: String, useCache: Boolean = false): Outcome<UserInfo> {
        if (useCache) {
            // Fall back to the server only when the cache lookup fails
            val cachedUser = userCachingService.loadUserInfo(userId)
            if (!cachedUser.isFailure) {
                return cachedUser
            }
            return getUserFromServerAndAddToCache(userId)
        }
        return getUserFromServerAndAddToCache(userId)
    }

    suspend fun saveUserAndUpdateUserHolder(user: UserInfo): Outcome<UserInfo> {
        val saveResult = saveUserToServer(user)
        // On failure only the error message is carried into a new failure, and the holder is left
        // unchanged.
        return if (saveResult.isFailure) {
            Outcome.failure(saveResult.errorMessage)
        } else {
            // The holder gets the server's returned copy rather than the input, and its outcome
            // becomes this method's result.
            UserInfoHolder.updateUser(saveResult.value)
        }
    }

    suspend fun saveUserToServer(user: UserInfo): Outcome<UserInfo> {
        return userDataAccess.updateUserInfoAsync(user.toUserDto())
    }

    fun deleteProfile() {
        // The caller returns at once, and the steps below run in order inside the detached
        // coroutine.
        GlobalScope.launch {
            applicationInstanceService.deleteProfile()
            AuthService.logOut()
            // These flags clear the existing task so the splash screen starts on a fresh back
            // stack.
            activityLauncher.startActivity(SplashScreenActivity::class.java, flags = listOf(Intent.FLAG_ACTIVITY_CLEAR_TOP, Intent.FLAG_ACTIVITY_CLEAR_TASK, Intent.FLAG_ACTIVITY_NEW_TASK))
            applicationInstanceService.resetSession()
        }
    }

    private suspend fun getUserFromServerAndAddToCache(userId: String): Outcome<UserInfo> {
        val result = userDataAccess.getUser(userId)
        if (!result.isFailure) {
            // The cache key is the guid from the server response, not the requested userId.
            userCachingService.saveUserDto(result.value.guid, result.value.toUserDto())
        }
        return result
    }
}
