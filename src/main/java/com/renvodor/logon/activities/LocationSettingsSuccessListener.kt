/*
 * When the location settings check succeeds, marks the splash activity's settings as resolved and
 * asks it to continue if permission is also granted.
 */
package com.renvodor.logon.activities

import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnSuccessListener

internal class LocationSettingsSuccessListener(private val activity: SplashScreenActivity) : OnSuccessListener<LocationSettingsResponse> {
    override fun onSuccess(result: LocationSettingsResponse) {
        activity.settingsResolved = true
        activity.proceedIfReady()
    }
}
