/*
 * Android Service that follows the device's location and decides which fixes are worth storing for
 * the current user. On start, if UserInfoHolder is not initialised, it fetches a Firebase ID token
 * and registers a UserInfo. On a coroutine it then loads the location provider, the user's stored
 * location and the server's user record before requesting updates. Otherwise it requests updates
 * straight away. LocationUpdateCallback receives each fix, checks isLocationSavable, saves through
 * the provider and reports success back through saveUserLocation.
 */
package com.renvodor.backgroundServices

import android.app.Service
import android.content.Intent
import android.location.Location
import android.os.IBinder
import app.common.result.OperationResult
import app.location.LocationProvider
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.firebase.auth.FirebaseUser
import com.renvodor.api.dtos.UserLocationDto
import com.renvodor.base.user.UserInfo
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.common.services.ServiceLocator
import com.renvodor.logon.services.AuthService
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LocationBackgroundService : Service() {

    internal var locationProvider: LocationProvider? = null
    /**
     * Last location the provider stored or returned; a new fix at exactly the same latitude and
     * longitude is rejected.
     */
    private var lastUserLocation: UserLocationDto? = null
    /**
     * Last fix accepted by LocationUpdateCallback; the distance threshold is measured from it.
     */
    internal var lastLocation: Location? = null
    internal lateinit var firebaseAuthHelper: AuthService.AuthUtils

    /**
     * Metres; once lastLocation exists, fixes with a larger accuracy radius are not saved.
     */
    private val accuracyLimit = 25
    /**
     * Metres a fix must move away from lastLocation before it can be saved.
     */
    private val distanceThreshold = 5

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        super.onDestroy()
        sendBroadcast(Intent("com.money.tracker.ActivityRecognition.RestartLocationBackgroundService"))
        locationProvider = null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        firebaseAuthHelper = AuthService.helper
        if (!UserInfoHolder.initialised) {
            firebaseAuthHelper.fetchIdToken { token: String, user: FirebaseUser ->
                val userInfo = UserInfo()
                userInfo.guid = user.uid
                userInfo.token = token
                // Throws if the Firebase user has no display name.
                userInfo.name = user.displayName!!
                userInfo.providerId = firebaseAuthHelper.getProviderId(firebaseAuthHelper.currentUser!!)
                UserInfoHolder.initialiseAndGetUser(userInfo)
                GlobalScope.launch {
                    // The application must be set before getServiceProvider(true) is asked for the
                    // location service.
                    ServiceLocator.setApplication(application)
                    locationProvider = ServiceLocator.getServiceProvider(true).locationService
                    val foundLocation = locationProvider!!.findUserLocation(UserInfoHolder.INSTANCE.guid)
                    if (!foundLocation.isFailure) {
                        lastUserLocation = foundLocation.value
                    }
                    // Awaited before startLocationUpdates, so the holder has the server's user
                    // record before any fix is saved.
                    checkUserWithServerAndUpdateInfo(user.uid)
                    startLocationUpdates()
                }
            }
        } else {
            locationProvider = ServiceLocator.getServiceProvider().locationService
            startLocationUpdates()
        }
        // Returns the base result, so the restart mode is the Service default.
        return super.onStartCommand(intent, flags, startId)
    }

    internal fun startLocationUpdates() {
        locationProvider?.requestLocationUpdates(createLocationRequest(), createLocationCallback())
    }

    private fun createLocationRequest(): LocationRequest {
        return LocationRequest().apply {
            // Asks for a fix about every 10 s and at most every 2 s, and the request ends after 5
            // updates.
            interval = 10000
            fastestInterval = 2000
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            numUpdates = 5
        }
    }

    private fun createLocationCallback(): LocationCallback {
        return LocationUpdateCallback(this)
    }

    internal suspend fun checkUserWithServerAndUpdateInfo(uid: String): OperationResult {
        val dataAccess = ServiceLocator.getDataAccessProvider().userDataAccess
        return dataAccess.getUser(uid).let { result ->
            if (result.isFailure) {
                // On failure the holder is left unchanged and only the error message is passed on.
                OperationResult.createError(result.errorMessage)
            } else {
                UserInfoHolder.updateUser(result.value)
                OperationResult.create()
            }
        }
    }

    /**
     * Example: a fix 8 m from lastLocation with 20 m accuracy is saved, one 8 m away with 30 m
     * accuracy is not, and one 4 m away is not. When lastUserLocation is null, every fix is saved
     * before any distance or accuracy check.
     */
    internal fun isLocationSavable(result: LocationResult): Boolean = when {
        lastUserLocation == null -> true
        lastUserLocation!!.latitude == result.lastLocation.latitude && lastUserLocation!!.longitude == result.lastLocation.longitude -> false
        lastLocation == null -> true
        result.lastLocation.distanceTo(lastLocation!!) > distanceThreshold && result.lastLocation.accuracy <= accuracyLimit -> true
        else -> false
    }

    internal fun saveUserLocation(userLocation: UserLocationDto) {
        // Keeps the service's copy and the holder's copy in step.
        lastUserLocation = userLocation
        UserInfoHolder.updateUserLocation(userLocation)
    }
}
