/*
 * Walks the splash screen through its gate using Robolectric shadows. A denied permission is
 * requested with code 101, and a disabled GPS provider opens the location settings under code 102.
 * A missing network shows an error dialog whose OK restarts the splash. The sign-in screen, opened
 * for result with code 123, marks the end of the gate. A user already signed in goes straight to
 * the main screen.
 */
package com.renvodor.logon

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import com.renvodor.AppTest
import com.renvodor.R
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.logon.activities.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** J1: the splash screen's gate (network, location permission, location settings). */
class SplashGateTest : AppTest() {

    private val gps get() = shadowOf(app.getSystemService(LocationManager::class.java))

    private fun clickOk(dialog: AlertDialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs whatever the click queued, before the test inspects the
        // effects.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun launcherGetsThePermissionAndLocationSettingsThenOpensSignIn() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val splash = launchSplash()

        val asked = shadowOf(splash).lastRequestedPermission
        assertEquals(101, asked.requestCode)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The grant is set on the shadow before the callback, so any later permission check by the
        // splash finds it held.
        splash.onRequestPermissionsResult(101, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(Looper.getMainLooper()).idle()

        // Location is off: its settings screen is opened, the user turns it on and comes back.
        assertEquals(102, shadowOf(splash).lastIntentSenderRequest.requestCode)
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).nextStartedActivity.action)
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // GPS is enabled before the result arrives, as if the user had turned it on in settings.
        shadowOf(splash).callOnActivityResult(102, Activity.RESULT_OK, null)

        waitFor("the sign-in screen") { shadowOf(splash).peekNextStartedActivityForResult()?.requestCode == 123 }
    }

    @Test
    fun withoutNetworkTheErrorDialogRetriesFromTheSplash() {
        val manager = app.getSystemService(ConnectivityManager::class.java)!!
        val connectivity = shadowOf(manager)
        // The current network is kept so it can be restored before OK is tapped, letting the
        // restarted splash pass its check.
        val network = manager.activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        val splash = launchSplash()

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.no_connection_text), shadowOf(dialog).message)
        connectivity.setActiveNetworkInfo(network)
        clickOk(dialog)

        val retry = shadowOf(splash).nextStartedActivity
        assertEquals(SplashScreenActivity::class.java.name, retry.component!!.className)
        // Robolectric records the retry intent but does not start it, so the test builds the new
        // splash from it by hand.
        val again = Robolectric.buildActivity(SplashScreenActivity::class.java, retry).setup().get()
        waitFor("the sign-in screen") { shadowOf(again).peekNextStartedActivityForResult()?.requestCode == 123 }
    }

    @Test
    fun deniedPermissionShowsTheMessageAndAsksAgain() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val splash = launchSplash()
        val asked = shadowOf(splash).lastRequestedPermission

        splash.onRequestPermissionsResult(101, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Please allow the app to read your location", shadowOf(dialog).message)
        clickOk(dialog)

        val askedAgain = shadowOf(splash).lastRequestedPermission
        // A different request object shows the permission was asked again, rather than the first
        // request being read twice.
        assertNotSame(asked, askedAgain)
        assertEquals(101, askedAgain.requestCode)
    }

    @Test
    fun signedInUserIsSetUpWithoutTheSignInScreen() {
        signIn("Jo")

        val splash = launchSplash()
        val main = openMainScreen()

        // generateSequence drains every started-for-result intent until null, and none may carry
        // the sign-in code 123.
        assertTrue(generateSequence { shadowOf(splash).nextStartedActivityForResult }.none { it.requestCode == 123 })
        assertEquals("Jo", UserInfoHolder.INSTANCE.name)
        assertEquals(false, main.isFinishing)
    }
}
