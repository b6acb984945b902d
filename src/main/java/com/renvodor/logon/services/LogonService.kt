/*
 * Handles sign-in and the startup that follows it. The sign-in screen returns through
 * onActivityResult, and the account's timestamps decide whether it is new. A returning user is
 * fetched from the server and a new one is registered, and a non-timeout fetch failure also falls
 * through to registration. Both paths fill the shared UserInfoHolder singleton and then run the
 * same startup: location service, notification channel, ad loading, main screen and tutorial
 * check. Server calls run in GlobalScope coroutines and UI work is posted back with runOnUiThread,
 * so the hosting activity must forward its onActivityResult calls here.
 */
package com.renvodor.logon.services

import android.app.Activity
import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import app.common.Logger
import app.common.result.OperationResult
import app.common.result.Outcome
import app.common.result.toOperationResult
import com.firebase.ui.auth.AuthUI
import com.google.firebase.auth.FirebaseUser
import com.renvodor.R
import com.renvodor.api.dtos.UserDto
import com.renvodor.backgroundServices.LocationBackgroundService
import com.renvodor.base.App
import com.renvodor.base.user.UserInfo
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.common.converters.toUserDto
import com.renvodor.common.converters.toUserLocationDto
import com.renvodor.common.services.ActivityNavigator
import com.renvodor.common.services.MainUiController
import com.renvodor.common.services.ServiceLocator
import com.renvodor.logon.activities.SplashScreenActivity
import com.renvodor.userProfile.enums.Gender
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * The activity is the context for every intent, system service lookup and UI-thread post made
 * below.
 */
class LogonService (val activity: AppCompatActivity, private val displayManager: MainUiController) {

    /**
     * Tags the sign-in request so onActivityResult can tell its result apart from other results
     * delivered to the same activity.
     */
    private val signInRequestCode = 123
    /**
     * Assigned on each startLocationBackgroundService call; reading it before the first call
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var locationBackgroundServiceIntent: Intent

    /**
     * Read from the application singleton on every access rather than cached.
     */
    val appResources get() = App.INSTANCE.resources


    // region infrastructure

    private fun createNotificationChannel() {
        // Create channel to show notifications.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Low importance keeps notifications in this channel silent; creating a channel whose
            // id already exists does not add a second one, so this can run on every login.
            val channelId = activity.getString(R.string.default_notification_channel_id)
            val channelName = activity.getString(R.string.default_notification_channel_name)
            val notificationManager = activity.getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(
                NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW)
            )
        }
    }

    private fun scheduleSignInOnUiThread() {
        activity.runOnUiThread(Runnable {
            launchSignInFlow()
        })
    }

    private fun startLocationBackgroundService() {
        locationBackgroundServiceIntent = Intent(activity, LocationBackgroundService::class.java)
        // Skips startService when the service is already running, so repeated logins send no extra
        // start command.
        if (!isServiceRunning(LocationBackgroundService::class.java)) {
            activity.startService(locationBackgroundServiceIntent)
        }
    }

    /**
     * Runs only after the holder has server data. The two runnables are posted in order, so ad
     * loading is queued before the main screen launch.
     */
    private fun setupAndShowMainActivity() {
        startLocationBackgroundService()
        createNotificationChannel()
        activity.runOnUiThread(RewardedAdLoader(this))
        activity.runOnUiThread(MainLaunchRunnable(this))
        // App registration and the token request run one after the other, and the tutorial check
        // is posted only after both return.
        GlobalScope.launch {
            val applicationInstanceService = ServiceLocator.getServiceProvider().applicationInstanceService
            applicationInstanceService.registerAppIfNeeded()
            applicationInstanceService.requestFirebaseToken()
            activity.runOnUiThread(Runnable {
                // A failed config load counts as tutorial not shown, so the prompt appears
                // whenever the config cannot be read.
                val tutorialShown = ServiceLocator.getServiceProvider().userConfigManager.loadUserConfig(UserInfoHolder.INSTANCE.guid).let { !it.isFailure && it.value.tutorialShown }
                if (!tutorialShown) {
                    TutorialPrompter().show()
                }
            })
        }
    }

    // endregion


    // region public


    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a completed sign-in goes on to the identity check.
        if (requestCode == signInRequestCode && resultCode == Activity.RESULT_OK) {
            checkUserIdentityAndProceed()
        }
    }

    /**
     * Signs out first, then clears the task so the splash screen is the only activity left and
     * Back cannot return to the signed-in screens.
     */
    fun navigateToSplashScreen() {
        val activityNavigatorService = ActivityNavigator()
        activityNavigatorService.activity = activity
        AuthService.helper.signOut()
        activityNavigatorService.startActivity(
            SplashScreenActivity::class.java,
            flags = listOf(Intent.FLAG_ACTIVITY_CLEAR_TOP,
                Intent.FLAG_ACTIVITY_CLEAR_TASK,
                Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /**
     * The result comes back to the hosting activity under signInRequestCode; Smart Lock is enabled
     * for both credential saving and hints.
     */
    fun launchSignInFlow() {
        activity.startActivityForResult(
            AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setIsSmartLockEnabled(true, true)
                .setAvailableProviders(
                    listOf(
                        AuthUI.IdpConfig.FacebookBuilder().build(),
                        AuthUI.IdpConfig.GoogleBuilder().build(),
                        AuthUI.IdpConfig.EmailBuilder().build()
                    )
                )
                .setTheme(R.style.FirebaseCustomUI)
                .setLogo(R.drawable.icon_logo)
                .setTosAndPrivacyPolicyUrls(
                    "https://privacy-policy.example/",
                    "https://privacy-policy.example/"
                )
                .build(), signInRequestCode
        )
    }

    fun initialiseUserInfoAndProceed() {
        // The callback receives a fresh ID token with the signed-in user, and the holder is
        // rebuilt from them before any server call.
        AuthService.helper.fetchIdToken { token: String, user: FirebaseUser ->
            val userInfo = UserInfo()
            userInfo.guid = user.uid
            userInfo.token = token
            // Requires the account to have a display name; a null name throws NullPointerException
            // here.
            userInfo.name = user.displayName!!
            userInfo.providerId = AuthService.helper.getProviderId(AuthService.helper.currentUser!!)
            userInfo.providerUId = AuthService.helper.getProviderUid(AuthService.helper.currentUser!!)
            // The holder must be set before the coroutine below reads its guid.
            UserInfoHolder.initialiseAndGetUser(userInfo)
            GlobalScope.launch {
                var result = checkUserWithServerAndUpdateHolder(UserInfoHolder.INSTANCE.guid)
                // count feeds only the log line and does not limit the retries.
                var count = 0
                // Error code 24 marks a timed-out request, which is retried
                while (result.isFailure && result.errorCode == 24) {
                    result = checkUserWithServerAndUpdateHolder(UserInfoHolder.INSTANCE.guid)
                    count += 1
                    Logger.log("Timed out, current count = $count")
                }
                if (result.isFailure) {
                    Logger.log(result.errorMessage)
                    if (result.errorCode == 24) {
                        initialiseUserInfoAndProceed()
                    } else {
                        // A failure with any other code is handled by registering the account as
                        // new.
                        initialiseUserInfoRegisterUserAndProceed()
                    }
                } else {
                    // Saves the holder after checkUserWithServerAndUpdateHolder has merged the
                    // server record into it.
                    ServiceLocator.getServiceProvider().userConfigManager.saveUserConfig(
                        UserInfoHolder.INSTANCE, true
                    )
                    // Returns before the location upload ends, because that upload runs in its own
                    // coroutine, so main startup is not held up by it.
                    updateAndGetLocation()
                    setupAndShowMainActivity()
                }
            }
        }
    }

    /**
     * Same token and holder setup as initialiseUserInfoAndProceed, plus profile defaults, then the
     * account is registered with the server.
     */
    private fun initialiseUserInfoRegisterUserAndProceed() {
        AuthService.helper.fetchIdToken { token: String, user: FirebaseUser ->
            val userInfo = UserInfo()
            userInfo.guid = user.uid
            userInfo.token = token
            userInfo.name = user.displayName!!
            userInfo.providerId = AuthService.helper.getProviderId(AuthService.helper.currentUser!!)
            userInfo.providerUId = AuthService.helper.getProviderUid(AuthService.helper.currentUser!!)
            UserInfoHolder.initialiseAndGetUser(userInfo)
            // Defaults for a new profile: gender Male and the device's language code, such as
            // "en".
            UserInfoHolder.INSTANCE.gender = Gender.Male
            UserInfoHolder.INSTANCE.locale = Locale.getDefault().language
            GlobalScope.launch {
                // The DTO is rebuilt from the holder on each attempt.
                var authRegisterOutcome = registerUserWithServer(UserInfoHolder.INSTANCE.toUserDto())
                // Error code 24 marks a timed-out request, which is retried
                while (authRegisterOutcome.isFailure && authRegisterOutcome.errorCode == 24) {
                    authRegisterOutcome = registerUserWithServer(UserInfoHolder.INSTANCE.toUserDto())
                }
                if (authRegisterOutcome.isFailure) {
                    Logger.log(authRegisterOutcome.errorMessage)
                    if (authRegisterOutcome.errorCode == 24) {
                        initialiseUserInfoRegisterUserAndProceed()
                    } else {
                        // A non-timeout registration failure signs the user out and returns to the
                        // splash screen.
                        navigateToSplashScreen()
                    }
                } else {
                    // Updates the holder with the user the server returned for the registration.
                    UserInfoHolder.updateUser(authRegisterOutcome.value)
                    setupAndShowMainActivity()
                }
            }
        }
    }

    private fun checkUserIdentityAndProceed() {
        // An account counts as new when both timestamps are equal, as on its first sign-in: 1000
        // and 1000 means new, 1000 and 5000 means returning. If metadata is null, both values are
        // null and the account is treated as new.
        val creationTimestamp = AuthService.helper.currentUser!!.metadata?.creationTimestamp
        val lastSignInTimestamp = AuthService.helper.currentUser!!.metadata?.lastSignInTimestamp
        val isNew = creationTimestamp == lastSignInTimestamp
        if (isNew) {
            initialiseUserInfoRegisterUserAndProceed()
        } else {
            initialiseUserInfoAndProceed()
        }
    }

    // endregion


    // region internal


    internal suspend fun registerUserWithServer(userDto: UserDto): Outcome<UserInfo> {
        // Returns the data-access outcome unchanged; callers do their own retrying.
        return ServiceLocator.getDataAccessProvider().userDataAccess.registerNewUser(userDto)
    }

    internal suspend fun updateAndGetLocation() {
        val locationService = ServiceLocator.getServiceProvider().locationService
        // The save runs in a new coroutine started from the location callback, so this function
        // does not wait for the upload.
        locationService.getLastLocation {
            GlobalScope.launch {
                val outcome = locationService.saveUserLocation(it.toUserLocationDto())
                // A failed save is ignored and the holder keeps its previous location.
                if (!outcome.isFailure) {
                    UserInfoHolder.updateUserLocation(outcome.value)
                }
            }
        }
    }

    internal suspend fun checkUserWithServerAndUpdateHolder(guid: String): OperationResult {
        val userDataAccess = ServiceLocator.getDataAccessProvider().userDataAccess
        val accessResult = userDataAccess.getUser(guid)
        // A failure is passed on as an OperationResult carrying its error; on success the fetched
        // user is merged into the holder and an empty success result is returned.
        return if (accessResult.isFailure) {
            accessResult.toOperationResult()
        } else {
            UserInfoHolder.updateUser(accessResult.value)
            OperationResult.create()
        }
    }

    //endregion

    @Suppress("DEPRECATION")
    private fun isServiceRunning(`class`: Class<*>): Boolean {
        val manager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Since API 26 this call lists only the caller's own services, which still covers this
        // app's own service class.
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            // Compares fully qualified class names.
            if (`class`.name == service.service.className) {
                return true
            }
        }
        return false
    }


}
