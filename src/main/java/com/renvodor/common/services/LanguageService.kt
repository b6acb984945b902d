/*
 * Reads and changes the signed-in user's locale, which lives on the shared
 * UserInfoHolder.INSTANCE. currentLocale yields null when configurations fail to load or
 * UserInfoHolder is not initialised, and otherwise yields the held locale. changeLocale sets the
 * new locale on that shared instance and hands it to UserProfileService.saveUserToServer from a
 * GlobalScope coroutine. It also passes a block to ifFailure that restarts the app at
 * SplashScreenActivity.
 */
package com.renvodor.common.services

import android.content.Intent
import app.common.result.Outcome
import app.common.result.ifFailure
import com.renvodor.base.dataObjects.Configurations
import com.renvodor.base.services.ConfigurationStorage
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.logon.activities.SplashScreenActivity
import com.renvodor.userProfile.services.UserProfileService
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * No configuration loaded or no user held counts as logged off.
 */
private fun Outcome<Configurations>.isLoggedOff() = isFailure || !UserInfoHolder.initialised

class LanguageService(
    private val configurationManager: ConfigurationStorage,
    private val activityLauncher: ActivityNavigator,
    private val userProfileService: UserProfileService
) {

    val currentLocale: String? get() {
        val isLoggedOff = configurationManager.loadConfigurations().isLoggedOff()

        return if (isLoggedOff) {
            null
        } else {
            UserInfoHolder.INSTANCE.locale
        }
    }

    fun changeLocale(newLocale: String) {
        GlobalScope.launch {
            // apply edits the shared instance before the save runs, so the in-memory locale
            // already holds newLocale whatever the save returns.
            userProfileService.saveUserToServer(UserInfoHolder.INSTANCE.apply {
                locale = newLocale
            }).ifFailure {
                // NEW_TASK combined with CLEAR_TASK clears the existing task before the splash
                // screen is launched.
                activityLauncher.startActivity(
                    SplashScreenActivity::class.java,
                    flags = listOf(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP,
                        Intent.FLAG_ACTIVITY_CLEAR_TASK,
                        Intent.FLAG_ACTIVITY_NEW_TASK
                    )
                )
            }
        }
    }
}
