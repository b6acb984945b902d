/*
 * Gives the app tests one shared backend, a per-test reset of process-wide state, and helpers that
 * act as the device, the user or other people's apps. A test body usually calls signIn, which runs
 * the launcher, the sign-in screen and then openMainScreen. It then makes api calls that change
 * server data and runs waitFor loops that pump the main looper until the screens show the change.
 * Started activities and services are consumed from Robolectric's queues, so each helper takes the
 * next one of its class and drops the others.
 */
package com.renvodor

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.firebase.ui.auth.SignInActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.RemoteMessage
import com.renvodor.backgroundServices.LocationBackgroundService
import com.renvodor.base.ServerConfig
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.common.services.ServiceLocator
import com.renvodor.firebaseMessaging.services.MainFirebaseMessagingService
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
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Base64
import java.util.concurrent.LinkedBlockingQueue
import javax.imageio.ImageIO
import kotlin.concurrent.thread

/**
 * Runs the app under Robolectric against the backend stand-in (one per JVM, found by the app
 * through the server_url setting). Each test starts with no signed-in person, no session and the
 * device's part done: location permission granted, GPS on.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        /**
         * Lazy in the companion, so the server starts on first use and every test class in the JVM
         * then shares its URL.
         */
        val serverUrl: String by lazy { BackendServer().start() }
        private val http = OkHttpClient()
    }

    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun resetSession() {
        // Set before every test; the first read of serverUrl also starts the server.
        System.setProperty("server_url", serverUrl)
        // Services, the user holder and the auth session live for the whole JVM, so each is
        // cleared here, or one test's user would carry over into the next.
        ServiceLocator.clearServices()
        UserInfoHolder.nullInstance()
        FirebaseAuth.getInstance().signOut()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java))
            .setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    /** Lets the main looper and the app's background work run until [done] holds. */
    fun waitFor(what: String, done: () -> Boolean) {
        // The deadline is 15 s from now; the condition is checked first, so a condition that is
        // already true returns without running the looper once.
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            // Runs everything posted to the main looper, then sleeps 20 ms so the app's background
            // threads and the server can make progress before the next check.
            shadowOf(Looper.getMainLooper()).idle()
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** The texts of the visible TextViews under [view], in layout order. */
    fun visibleTexts(view: View): List<String> = when {
        // Stops at a view that is INVISIBLE or GONE, so nothing under a hidden group is collected.
        view.visibility != View.VISIBLE -> emptyList()
        // Checked before ViewGroup, so buttons and edit fields contribute their own text.
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun setDeviceLocation(latitude: Double, longitude: Double, accuracy: Float = 5f) {
        val location = Location(LocationManager.GPS_PROVIDER)
        location.latitude = latitude
        location.longitude = longitude
        location.accuracy = accuracy
        // Fresh wall-clock and elapsed-realtime stamps, so code that judges a fix by its age sees
        // it as current.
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
        // The block runs on the sign-in activity; once its result reaches the splash, the app
        // starts the main screen on its own, and openMainScreen waits for that.
        onSignInScreen(launchSplash()) {
            fillIn(name, email)
            findViewById<Button>(SignInActivity.SIGN_IN_BUTTON_ID).performClick()
        }
        return openMainScreen()
    }

    /**
     * Opens the sign-in screen [splash] asks for, as Android would; [user] acts on it, then its
     * result goes back to [splash]. Returns the sign-in screen.
     */
    fun onSignInScreen(splash: Activity, user: SignInActivity.() -> Unit): SignInActivity {
        // peek leaves the request in the queue; the next line takes it, so a later call waits for
        // a new request.
        waitFor("the sign-in screen") { shadowOf(splash).peekNextStartedActivityForResult() != null }
        val request = shadowOf(splash).nextStartedActivityForResult
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, request.intent).setup().get()
        signIn.user()
        // Passing the original request intent lets the shadow match the request code the splash
        // asked with; the sign-in screen's result code and data are then delivered to the splash.
        shadowOf(splash).receiveResult(request.intent, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)
        return signIn
    }

    /** The intent of the next screen of class [cls] the app starts; screens it started before are passed over. */
    fun startedActivity(cls: Class<out Activity>): Intent {
        var next: Intent? = null
        waitFor(cls.simpleName) {
            // Each poll takes one started intent from the application's queue, so screens of other
            // classes are dropped for good, not kept for later calls.
            next = shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == cls.name }
            next != null
        }
        // Non-null here because waitFor returns only after the lambda has stored a match.
        return next!!
    }

    /** The next screen of class [cls] the app starts, opened as Android would open it. */
    fun <T : Activity> opened(cls: Class<T>): T = Robolectric.buildActivity(cls, startedActivity(cls)).setup().get()

    /** The main screen the app starts next (see [startedActivity]), opened as [mainScreen]. */
    fun openMainScreen(): MainFragmentHolderActivity {
        val main = MainFragmentHolderActivity::class.java
        mainScreen = Robolectric.buildActivity(main, startedActivity(main)).setup()
        return mainScreen.get()
    }

    /** The main screen opened last, to pause and resume it as Android does around other screens. */
    lateinit var mainScreen: ActivityController<MainFragmentHolderActivity>

    /** A call to the backend as another device would make it; returns the code and the body. */
    fun api(method: String, segment: String, json: String? = null, guid: String = "", newUser: Boolean = false): Pair<Int, String> {
        // No json means no request body, as for a GET.
        val body = json?.toRequestBody("application/json".toMediaType())
        // Every call carries the given Guid and a fixed Token; the NewUser header is added only
        // for registration.
        val request = Request.Builder().url("$serverUrl/api/$segment").header("Guid", guid).header("Token", "t")
            .apply { if (newUser) header("NewUser", "true") }
            .method(method, body).build()
        // OkHttp does not throw on error statuses, so any code comes back with its body; use
        // closes the response.
        http.newCall(request).execute().use { return it.code to it.body!!.string() }
    }

    /**
     * Registers a person on the server, with a location, as their own app would; [born] is the
     * DateOfBirth their app sends, if any.
     */
    fun registerOtherUser(guid: String, name: String, latitude: Double = 52.52, longitude: Double = 13.40,
                          gender: Int = 1, userType: Int = 2, born: String? = null) {
        // Builds an optional fragment that starts with its own comma, so leaving out the date
        // still gives valid JSON; born "2000-01-31" inserts ,"DateOfBirth":"2000-01-31" right
        // after UserType.
        val birth = if (born == null) "" else ""","DateOfBirth":"$born""""
        api("POST", "users", """{"Guid":"$guid","Name":"$name","Gender":$gender,"UserType":$userType$birth,"Locale":"en"}""", guid, newUser = true)
        // The location is sent only after the user has been created on the server.
        uploadLocation(guid, latitude, longitude)
    }

    /** [guid]'s app sends their location to the server. */
    fun uploadLocation(guid: String, latitude: Double, longitude: Double) =
        api("POST", "users/$guid/location", """{"UserGuid":"$guid","Latitude":$latitude,"Longitude":$longitude}""", guid)

    /** [guid]'s app uploads a photo of [width] x [height] pixels. */
    fun uploadPhoto(guid: String, width: Int, height: Int) {
        // A new TYPE_INT_RGB image is all black; only its size matters, and it is encoded as PNG
        // and sent as base64 inside the JSON.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", it) }
        api("POST", "users/$guid/photos", """{"Bytes64String":"${Base64.getEncoder().encodeToString(png.toByteArray())}"}""", guid)
    }

    /**
     * Runs [block] while the app's server takes connections and never answers; [block] is handed
     * the connections taken so far. When it ends, the real server is back and they break.
     */
    fun whileServerHangs(block: (taken: Collection<Socket>) -> Unit) {
        // Port 0 takes any free port on loopback, with a backlog of 50 pending connections.
        val silent = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        val taken = LinkedBlockingQueue<Socket>()
        // Accepts until the socket is closed; accept then throws, runCatching swallows the
        // exception and the thread ends, which lets join below return.
        val acceptor = thread(isDaemon = true) { runCatching { while (true) taken.put(silent.accept()) } }
        // Points the app, not the api helper, at the silent port; api keeps using serverUrl.
        ServerConfig.setServerUrl("http://127.0.0.1:${silent.localPort}")
        try {
            block(taken)
        } finally {
            // The order matters: restoring the URL first sends new calls to the real server,
            // closing the socket ends the accept loop before join, and closing the accepted
            // sockets last makes the app's hung calls fail.
            ServerConfig.setServerUrl(serverUrl)
            silent.close()
            acceptor.join()
            taken.forEach { it.close() }
        }
    }

    /** The system hands [intent] to the app's push service, as it does. */
    fun startPushService(intent: Intent) {
        // Calls create and then startCommand with flags 0 and start id 1, as for a single start by
        // the system.
        Robolectric.buildService(MainFirebaseMessagingService::class.java, intent).create().startCommand(0, 1)
    }

    /** The push the server's messaging sends to this device: [json] under [key], a notification titled [title] if given. */
    fun push(key: String, json: String, title: String? = null) = startPushService(
        RemoteMessage.Builder("server").addData(key, json).apply { if (title != null) setNotification(title, "body") }.build().toIntent())

    /** Android starts the location service the sign-in asked for (other services started before it are passed over). */
    fun startLocationService() {
        // Takes started services until the queue is empty; services of other classes are dropped,
        // and if none matches, first throws NoSuchElementException instead of waiting.
        val intent = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == LocationBackgroundService::class.java.name }
        Robolectric.buildService(LocationBackgroundService::class.java, intent).create().startCommand(0, 1)
    }
}

/** Types [name] and [email] into the sign-in screen, as its user does. */
fun SignInActivity.fillIn(name: String, email: String) {
    findViewById<EditText>(SignInActivity.NAME_FIELD_ID).setText(name)
    findViewById<EditText>(SignInActivity.EMAIL_FIELD_ID).setText(email)
}

/** This view and every view under it, each group before its children. */
fun View.allViews(): List<View> =
    if (this is ViewGroup) listOf(this) + (0 until childCount).flatMap { getChildAt(it).allViews() } else listOf(this)

/** The rows [list] shows, in adapter order. */
fun rowsOf(list: RecyclerView): List<View> =
    (0 until list.childCount).map { list.getChildAt(it) }.sortedBy { list.getChildAdapterPosition(it) }

/** The bitmap [image] shows, if it shows one. */
fun bitmapOf(image: ImageView): Bitmap? = (image.drawable as? BitmapDrawable)?.bitmap

/** The badge the bottom bar shows on its [item], if any. */
fun Activity.badge(item: Int): View? = findViewById<View>(item).findViewWithTag("badgeTag$item")
