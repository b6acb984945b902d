/*
 * Checks the location service end to end. A fix set on the device must reach the server and the
 * user holder. After a restart with no user loaded, only suitable fixes are kept and sent.
 */
package com.renvodor.backgroundServices

import android.location.LocationManager
import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.renvodor.AppTest
import com.renvodor.base.user.UserInfoHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class LocationUploadTest : AppTest() {

    /**
     * Any status other than 200 counts as no location yet, so waitFor keeps polling instead of
     * failing.
     */
    private fun serverLatitude(guid: String): Double? = api("GET", "users/$guid/location")
        .let { (code, body) -> if (code == 200) Gson().fromJson(body, JsonObject::class.java)["Latitude"].asDouble else null }

    @Test
    fun deviceLocationChangeReachesTheServer() {
        signIn("Lou", "lou@upload.example.org")
        val guid = UserInfoHolder.INSTANCE.guid
        // The after-login setup asked Android to start the service; Android starts it.
        startLocationService()

        setDeviceLocation(-12.3456, 130.8765)

        waitFor("the location on the server") { serverLatitude(guid) == -12.3456 }
        waitFor("the location in the holder") { UserInfoHolder.INSTANCE.lastLocation?.latitude == -12.3456 }
    }

    /**
     * Android restarts the service with no user loaded: it loads the user and their last saved
     * location, then keeps a fix only if it is not that place, moved more than 5 m from the last
     * kept fix and is accurate to 25 m.
     */
    @Test
    fun fixesAreKeptOnlyWhenNewMovedAndAccurate() {
        // Signs in through auth only, not through the UI, so nothing fills the user holder before
        // the service runs.
        FirebaseAuth.getInstance().signIn("Kit", "kit@upload.example.org")
        val guid = FirebaseAuth.getInstance().currentUser!!.uid
        registerOtherUser(guid, "Kit", -33.0, 151.0)

        // No intent is passed, as when Android restarts the service itself.
        val service = Robolectric.buildService(LocationBackgroundService::class.java).create().startCommand(0, 1).get()
        val gps = shadowOf(app.getSystemService(LocationManager::class.java))
        // Fixes simulated before the service registers for GPS updates would reach no listener.
        waitFor("location updates") { gps.getLocationRequests(LocationManager.GPS_PROVIDER).isNotEmpty() }
        fun fix(latitude: Double, accuracy: Float = 5f): Double? {
            // Moves the clock on by 3 s before each fix, so the fixes are spread out in time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            setDeviceLocation(latitude, 151.0, accuracy)
            shadowOf(Looper.getMainLooper()).idle()
            return service.lastLocation?.latitude
        }

        assertEquals("the last saved place", null, fix(-33.0))
        // At about 111 km per degree of latitude, 0.001 degrees is about 111 m from the saved
        // place; with 5 m accuracy, the fix is kept.
        assertEquals(-33.001, fix(-33.001)!!, 0.0)
        waitFor("the first kept fix on the server") { serverLatitude(guid) == -33.001 }
        // 0.00003 degrees is about 3 m, under the 5 m step, so the last kept fix stays.
        assertEquals("moved 3 m", -33.001, fix(-33.00103)!!, 0.0)
        assertEquals("accurate to 30 m", -33.001, fix(-33.0011, accuracy = 30f)!!, 0.0)
        // 0.0001 degrees from the kept fix is about 11 m; the same point was rejected above only
        // because of its 30 m accuracy.
        assertEquals("moved 11 m, accurate to 20 m", -33.0011, fix(-33.0011, accuracy = 20f)!!, 0.0)
        waitFor("the last kept fix on the server") { serverLatitude(guid) == -33.0011 }
        assertEquals("Kit", UserInfoHolder.INSTANCE.name)
    }
}
