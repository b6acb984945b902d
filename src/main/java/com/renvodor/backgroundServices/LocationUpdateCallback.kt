/*
 * Receives fixes for LocationBackgroundService and keeps only those its isLocationSavable accepts.
 * For each accepted fix it refreshes the Firebase token and then saves the fix through the
 * provider on a coroutine.
 */
package com.renvodor.backgroundServices

import app.common.Logger
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.firebase.auth.FirebaseUser
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.common.converters.toUserLocationDto
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LocationUpdateCallback(private val service: LocationBackgroundService) : LocationCallback() {
    override fun onLocationResult(result: LocationResult?) {
        super.onLocationResult(result)
        if (result == null || !service.isLocationSavable(result)) {
            Logger.log("LocationBS location not savable")
        } else {
            service.firebaseAuthHelper.fetchIdToken { token: String, _: FirebaseUser ->
                UserInfoHolder.updateToken(token)
                GlobalScope.launch {
                    val saveResult = service.locationProvider?.saveUserLocation(result.lastLocation.toUserLocationDto())
                    // The service records the location only on a successful save; a null provider
                    // saves nothing.
                    if (saveResult != null && !saveResult.isFailure) {
                        service.saveUserLocation(saveResult.value)
                    }
                }
            }
            // Set right away, before the token fetch and save finish, so the next distance check
            // measures from this fix even if the save fails.
            service.lastLocation = result.lastLocation
        }
    }
}
