/*
 * Checks the map tab against users stored on the server. Users in view become markers with avatar
 * icons, and tapping one opens that user's profile. A user who moved keeps a single marker at the
 * new place. The camera first goes to the last location and later returns to the last viewed
 * bounds. The helpers open the tab and capture its GoogleMap, move the camera to given bounds, and
 * select markers by exact position.
 */
package com.renvodor.map

import android.os.Looper
import android.view.View
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.firebase.auth.FirebaseAuth
import com.renvodor.AppTest
import com.renvodor.R
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.mainHolder.activities.MainFragmentHolderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.math.abs

class MapTabTest : AppTest() {

    /** Taps the map item of the bottom bar and returns the map the tab shows. */
    private fun openMapTab(main: MainFragmentHolderActivity): GoogleMap {
        main.findViewById<View>(R.id.action_map).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        var map: GoogleMap? = null
        // The map is delivered in a callback, so the test waits until the captured variable is
        // set.
        main.findViewById<MapView>(R.id.googleMapView).getMapAsync { map = it }
        waitFor("the map") { map != null }
        return map!!
    }

    /** The first look-up, of the whole world, has put its users on the map (before the user pans). */
    private fun GoogleMap.awaitFirstUsers() = waitFor("the first users on the map") { getMarkers().isNotEmpty() }

    /** The user pans and zooms the map to show that area; the camera settles. */
    private fun GoogleMap.showArea(south: Double, west: Double, north: Double, east: Double) {
        // Padding 0 makes the visible region exactly these bounds, which the last test compares
        // directly.
        moveCamera(CameraUpdateFactory.newLatLngBounds(LatLngBounds(LatLng(south, west), LatLng(north, east)), 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Markers there, of single users or of clusters; markers glide in, hence the margin. */
    private fun GoogleMap.markersAt(latitude: Double, longitude: Double): List<Marker> = getMarkers().filter {
        // The tolerance of 1e-9 degrees allows only floating-point error, so a marker counts only
        // once it has reached that spot.
        abs(it.position.latitude - latitude) < 1e-9 && abs(it.position.longitude - longitude) < 1e-9
    }

    /** A single user's marker has a title (empty); a cluster's has none. */
    private fun GoogleMap.userMarkersAt(latitude: Double, longitude: Double) = markersAt(latitude, longitude).filter { it.title != null }

    /** Lets the map's marker animations (300 ms) finish. */
    private fun lookAtTheMap() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun otherUsersInViewAreMarkersWithAvatarsAndATapOpensTheProfile() {
        registerOtherUser("i4-zoe", "Zoe", -41.29, 174.77)
        uploadPhoto("i4-zoe", 64, 48)
        val main = signIn("Marla", "marla@map.example.org")
        val map = openMapTab(main)
        map.awaitFirstUsers()

        map.showArea(-41.4, 174.6, -41.2, 174.9)

        // The avatar icon is expected to be 100 pixels wide, though the uploaded photo is 64 by
        // 48.
        waitFor("Zoe's marker with her avatar") { map.userMarkersAt(-41.29, 174.77).any { it.icon?.bitmap?.width == 100 } }
        // clickMarker must report the tap as handled, and single() also requires exactly one user
        // marker there.
        assertTrue(map.clickMarker(map.userMarkersAt(-41.29, 174.77).single()))
        waitFor("Zoe's profile") {
            main.supportFragmentManager.findFragmentByTag("User Profile")?.view?.let { "Zoe" in visibleTexts(it) } == true
        }
    }

    @Test
    fun aKnownUserWhoMovedIsMovedNotAddedAgain() {
        registerOtherUser("i4-ned", "Ned", -45.1, 167.9)
        val main = signIn("Nils", "nils@map.example.org")
        val map = openMapTab(main)
        map.awaitFirstUsers()
        map.showArea(-45.2, 167.8, -44.8, 168.2)
        waitFor("Ned's marker") { map.userMarkersAt(-45.1, 167.9).isNotEmpty() }
        // Letting the animations settle means the later counts see no marker still moving from
        // this first placement.
        lookAtTheMap()

        uploadLocation("i4-ned", -45.1, 168.1)
        // The same area is shown again, and the marker is expected at the new position afterwards.
        map.showArea(-45.2, 167.8, -44.8, 168.2)

        waitFor("Ned's marker at his new place") { map.userMarkersAt(-45.1, 168.1).isNotEmpty() }
        lookAtTheMap()
        // Exactly one marker at the new spot and none at the old one shows the marker was moved
        // rather than a second one added.
        assertEquals(1, map.markersAt(-45.1, 168.1).size)
        assertEquals(0, map.markersAt(-45.1, 167.9).size)
    }

    @Test
    fun theCameraGoesToTheLastLocationThenToTheLastViewedBounds() {
        setDeviceLocation(-37.8, 145.0)
        signIn("Bea", "bea@map.example.org")
        // Signing out and in again takes the returning path, which records the last location that
        // the camera starts from.
        FirebaseAuth.getInstance().signOut()
        val main = signIn("Bea", "bea@map.example.org")
        waitFor("the last location") { UserInfoHolder.INSTANCE.lastLocation != null }

        var map = openMapTab(main)
        assertEquals(LatLng(-37.8, 145.0), map.cameraPosition.target)
        map.showArea(-37.9, 144.9, -37.7, 145.1)
        // Leaving for the profile tab and reopening the map must restore the bounds shown last,
        // not the last location.
        main.findViewById<View>(R.id.action_profile).performClick()

        map = openMapTab(main)

        val shown = map.projection.visibleRegion.latLngBounds
        assertEquals(LatLng(-37.9, 144.9), shown.southwest)
        assertEquals(LatLng(-37.7, 145.1), shown.northeast)
    }
}
