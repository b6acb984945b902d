package com.renvodor

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import com.firebase.ui.auth.SignInActivity
import com.google.firebase.auth.FirebaseAuth
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.common.services.ServiceLocator
import com.renvodor.logon.activities.SplashScreenActivity
import com.renvodor.mainHolder.activities.MainFragmentHolderActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/**
 * Runs the app under Robolectric against the backend stand-in (one per JVM, found by the app
 * through the server_url setting). Each test starts with no signed-in person, no session and the
 * device's part done: location permission granted, GPS on.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val serverUrl: String by lazy { BackendServer().start() }
        private val http = OkHttpClient()
    }

    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun resetSession() {
        System.setProperty("server_url", serverUrl)
        ServiceLocator.clearServices()
        UserInfoHolder.nullInstance()
        FirebaseAuth.getInstance().signOut()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java))
            .setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    /** Lets the main looper and the app's background work run until [done] holds. */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            shadowOf(Looper.getMainLooper()).idle()
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** The texts of the visible TextViews under [view], in layout order. */
    fun visibleTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun setDeviceLocation(latitude: Double, longitude: Double, accuracy: Float = 5f) {
        val location = Location(LocationManager.GPS_PROVIDER)
        location.latitude = latitude
        location.longitude = longitude
        location.accuracy = accuracy
        location.time = System.currentTimeMillis()
        location.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
    }

    /** The splash screen as the launcher starts it. */
    fun launchSplash(): SplashScreenActivity =
        Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()

    /**
     * Signs [name] in as its user would: the launcher starts the splash, the sign-in screen is
     * filled in, and the app goes on by itself; returns the main screen it opens.
     */
    fun signIn(name: String, email: String = "${name.lowercase()}@example.org"): MainFragmentHolderActivity {
        val splash = launchSplash()
        waitFor("the sign-in screen") { shadowOf(splash).peekNextStartedActivityForResult() != null }
        val request = shadowOf(splash).nextStartedActivityForResult
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, request.intent).setup().get()
        signIn.findViewById<EditText>(SignInActivity.NAME_FIELD_ID).setText(name)
        signIn.findViewById<EditText>(SignInActivity.EMAIL_FIELD_ID).setText(email)
        signIn.findViewById<Button>(SignInActivity.SIGN_IN_BUTTON_ID).performClick()
        shadowOf(splash).receiveResult(request.intent, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)
        return openMainScreen(splash)
    }

    fun openMainScreen(from: Activity): MainFragmentHolderActivity {
        var main: Intent? = null
        waitFor("the main screen") {
            val next = shadowOf(from).nextStartedActivity
            if (next?.component?.className == MainFragmentHolderActivity::class.java.name) main = next
            main != null
        }
        mainScreen = Robolectric.buildActivity(MainFragmentHolderActivity::class.java, main).setup()
        return mainScreen.get()
    }

    /** The main screen opened last, to pause and resume it as Android does around other screens. */
    lateinit var mainScreen: ActivityController<MainFragmentHolderActivity>

    /** A call to the backend as another device would make it; returns the code and the body. */
    fun api(method: String, segment: String, json: String? = null, guid: String = "", newUser: Boolean = false): Pair<Int, String> {
        val body = json?.toRequestBody("application/json".toMediaType())
        val request = Request.Builder().url("$serverUrl/api/$segment").header("Guid", guid).header("Token", "t")
            .apply { if (newUser) header("NewUser", "true") }
            .method(method, body).build()
        http.newCall(request).execute().use { return it.code to it.body!!.string() }
    }

    /** Registers another person on the server, with a location, as their own app would. */
    fun registerOtherUser(guid: String, name: String, latitude: Double = 52.52, longitude: Double = 13.40) {
        api("POST", "users", """{"Guid":"$guid","Name":"$name","Gender":1,"UserType":2,"Locale":"en"}""", guid, newUser = true)
        api("POST", "users/$guid/location", """{"UserGuid":"$guid","Latitude":$latitude,"Longitude":$longitude}""", guid)
    }
}
