/*
 * Splash screen that holds back sign-in until location is usable. onCreate first checks
 * connectivity, then requests fine-location permission (code 101) and checks high-accuracy
 * location settings through the settings client. Two flags, locationPermissionGranted and
 * settingsResolved, are set by the permission callback, the two listener classes and request code
 * 102. proceedIfReady needs both flags and restarts the location flow when either is missing. Once
 * ready, a logged-in user has their user info initialised, while anyone else is sent to the
 * sign-in flow.
 */
package com.renvodor.logon.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.renvodor.R
import com.renvodor.base.services.ConnectivityChecker
import com.renvodor.common.services.MainUiController
import com.renvodor.logon.services.AuthService
import com.renvodor.logon.services.LogonService

class SplashScreenActivity : AppCompatActivity() {

    /**
     * The controller is shared with logonService and is rebound to this activity in onCreate and
     * onResume.
     */
    private val uiController = MainUiController()
    private val logonService = LogonService(this, uiController)

    private var locationPermissionGranted = false
    /**
     * Internal so that LocationSettingsSuccessListener can set it.
     */
    internal var settingsResolved = false

    // start the location related flow
    private fun startLocationFlow() {
        // When permission is missing, hasLocationPermission has already requested it, and the flow
        // resumes in onRequestPermissionsResult with code 101.
        if(hasLocationPermission()){
            locationPermissionGranted = true
            checkLocationSettings()
        }
    }

    private fun hasLocationPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(baseContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 101)
            return false
        }
        return true
    }

    private fun checkLocationSettings() {
        val locationRequest = LocationRequest()
        // Updates every 1000 ms, with a fastest interval of 1000 / 2 = 500 ms.
        locationRequest.setInterval(1000)
        locationRequest.setFastestInterval((1000 / 2).toLong())
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)

        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(locationRequest)

        val taskResult = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build())

        // A failure may open the resolution dialog, whose result returns through onActivityResult
        // with code 102. A success sets settingsResolved and calls proceedIfReady.
        taskResult.addOnFailureListener(ResolutionFailureListener(this))
        taskResult.addOnSuccessListener(LocationSettingsSuccessListener(this))

    }

    private fun launchSignInFlow() {
        logonService.launchSignInFlow()
    }

    //check whether the user has allowed location and settings are satisfied
    private fun isReadyToProceed():Boolean {
        return locationPermissionGranted && settingsResolved
    }

    //"else if" user has not allowed location or settings are not satisfied
    //prompt user again until satisfied
    internal fun proceedIfReady() {
        // Example: permission is granted but settingsResolved is still false. startLocationFlow
        // then checks the settings again, and that check can show the dialog again.
        if(!isReadyToProceed()){
            startLocationFlow()
            return
        }
        // Reached only when both flags are true.
        if (AuthService.helper.isLoggedIn()) {
            logonService.initialiseUserInfoAndProceed()
        } else {
            launchSignInFlow()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every activity result goes to logonService first; only code 102, the settings
        // resolution, runs the gate again.
        logonService.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 102) {
            // settingsResolved is not set here, so proceedIfReady checks the settings again. The
            // success listener sets the flag if the user enabled them, and a refusal brings up the
            // resolution dialog again.
            proceedIfReady()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splashscreen)
        uiController.setActivity(this@SplashScreenActivity)
        //check internet connection
        if (!ConnectivityChecker.isNetworkAvailable(applicationContext)) {
            val failureReason: String = resources.getString(R.string.no_connection_text)
            // With no connection, only this dialog is shown and the location flow never starts.
            // The dialog's action calls logonService.navigateToSplashScreen.
            uiController.showErrorDialog(failureReason) { logonService.navigateToSplashScreen() }
        } else {
            startLocationFlow() // start the location related flow
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if(requestCode==101){
            // An empty grantResults, as returned for an interrupted request, counts as a denial.
            // The denial dialog's action restarts the location flow.
            if(grantResults.isNotEmpty()&& grantResults.first()==PackageManager.PERMISSION_GRANTED){
                locationPermissionGranted = true
                proceedIfReady()
            } else {
                uiController.showErrorDialog("Please allow the app to read your location"){startLocationFlow()}
            }
        } else if (requestCode == 102){
            // A permission result with code 102 marks the settings resolved directly, unlike
            // onActivityResult, which checks them again.
            settingsResolved = true
            proceedIfReady()
        }
    }

    override fun onResume() {
        super.onResume()
        uiController.setActivity(this)
        // The progress indicator is shown on every resume, after the controller has been bound to
        // this activity.
        uiController.showProgress()
    }
}
