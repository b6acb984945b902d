/*
 * Runs sign-in from the app's entry through the test server and covers several paths. A
 * registration stores name, gender and device language. A returning account picks up changes made
 * on the server and uploads the device location. A deleted profile is registered again. A lookup
 * that hangs is retried. Backing out signs nobody in. location() reads the stored position through
 * the server API, where 404 means none was uploaded.
 */
package com.renvodor.logon

import android.app.Activity
import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import com.renvodor.AppTest
import com.renvodor.base.ServerConfig
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.common.services.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.Locale
import kotlin.concurrent.thread

/** J2: sign-in through the sign-in screen; new users registered, returning ones fetched. */
class SignInTest : AppTest() {

    private fun location(guid: String) = api("GET", "users/$guid/location")

    @Test
    fun newUserIsRegisteredAndReachesTheMainScreen() {
        setDeviceLocation(52.52, 13.40)
        val main = signIn("Ann")

        val guid = UserInfoHolder.INSTANCE.guid
        val (code, body) = api("GET", "users/$guid")
        assertEquals(200, code)
        assertTrue(body, body.contains("\"Name\":\"Ann\""))
        assertTrue(body, body.contains("\"Gender\":1"))
        assertTrue(body, body.contains("\"Locale\":\"${Locale.getDefault().language}\""))
        // The first registration uploads no location even though the device has one; only the
        // returning path sends it.
        assertEquals(404, location(guid).first)
        assertTrue(!main.isFinishing)
    }

    @Test
    fun returningUserIsFetchedAndSendsTheLastLocation() {
        setDeviceLocation(52.52, 13.40)
        signIn("Kim")
        val guid = UserInfoHolder.INSTANCE.guid
        // The name is changed on the server behind the app. If the holder later shows it, the
        // second sign-in fetched the stored user instead of registering again.
        api("PATCH", "users", """{"Guid":"$guid","Name":"Kimberly","Gender":2}""")
        FirebaseAuth.getInstance().signOut()

        setDeviceLocation(48.85, 2.35)
        signIn("Kim")

        assertEquals("Kimberly", UserInfoHolder.INSTANCE.name)
        waitFor("the last location sent") { UserInfoHolder.INSTANCE.lastLocation?.latitude == 48.85 }
        assertTrue(location(guid).second.contains("\"Latitude\":48.85"))
        val config = ServiceLocator.getServiceProvider().userConfigManager.loadUserConfig(guid)
        assertTrue(config.value.isLoggedIn)
    }

    @Test
    fun failedLookupLeadsToRegistration() {
        signIn("Lee")
        val guid = UserInfoHolder.INSTANCE.guid
        // Deleting the profile makes the next lookup fail. A 200 afterwards shows the sign-in
        // registered the user again under the same guid.
        assertEquals(200, api("PATCH", "users/$guid/delete-profile", "\"\"").first)
        FirebaseAuth.getInstance().signOut()

        signIn("Lee")

        assertEquals(200, api("GET", "users/$guid").first)
    }

    @Test
    fun timedOutLookupIsRetried() {
        setDeviceLocation(52.52, 13.40)
        // The account exists in Firebase and on the server before the app starts, so the launch
        // should take the returning-user path.
        val ned = FirebaseAuth.getInstance().signIn("Ned", "ned@example.org").uid
        api("POST", "users", """{"Guid":"$ned","Name":"Ned","Gender":1}""", ned, newUser = true)

        // Ned, still signed in, starts the app; the lookup goes to a server that never answers.
        whileServerHangs { taken ->
            launchSplash()
            waitFor("the lookup") { taken.isNotEmpty() }
            // The real address is restored only after the hanging lookup has been taken, so it is
            // the retry that reaches the working server.
            ServerConfig.setServerUrl(serverUrl)

            openMainScreen()
        }
        // Fetched after the timeout, not registered: the returning path sends the last location.
        waitFor("the last location sent") { UserInfoHolder.INSTANCE.lastLocation != null }
    }

    @Test
    fun theServerAddressAlsoLoadsOnTheMainThread() {
        // With the address cleared, loadServerUrl below has to obtain it itself, called from the
        // test's main thread.
        ServerConfig.setServerUrl(null)
        // ends a wait that never would, so that it fails instead of hanging
        thread(isDaemon = true) { Thread.sleep(10_000); if (ServerConfig.getServerUrl() == null) ServerConfig.setServerUrl("never loaded") }
        assertEquals(serverUrl, ServerConfig.loadServerUrl())
    }

    @Test
    fun cancelledSignInSignsNobodyIn() {
        // Backing out of the sign-in screen must end with RESULT_CANCELED once the main looper
        // drains. It must also leave no Firebase user and an uninitialised holder.
        val signIn = onSignInScreen(launchSplash()) { onBackPressed() }

        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(signIn).resultCode)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertFalse(UserInfoHolder.initialised)
    }
}
