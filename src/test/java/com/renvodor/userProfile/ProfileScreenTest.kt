/*
 * Tests the profile screen: the signed-in user's own profile in the main fragment holder, and
 * other users' profiles shown as a dialog fragment tagged "User Profile". The helpers find views
 * by text or position. textView matches a shown TextView by text prefix, exactText matches the
 * whole text, and profileButton picks by index in the own profile's button row. Other users are
 * registered and their requests made through the server api, while the signed-in user acts through
 * taps and dialogs. Results are checked both on screen and by reading the server.
 */
package com.renvodor.userProfile

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.renvodor.AppTest
import com.renvodor.R
import com.renvodor.allViews
import com.renvodor.bitmapOf
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.base.user.UserTypes
import com.renvodor.common.services.ServiceLocator
import com.renvodor.dialogues.dataObjects.Dialog
import com.renvodor.logon.activities.SplashScreenActivity
import com.renvodor.settings.activities.SettingsActivity
import com.google.firebase.auth.FirebaseAuth
import com.renvodor.mainHolder.activities.MainFragmentHolderActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar

/** Helpers shared by the profile tests: what the user sees and taps. */
fun View.textView(prefix: String): TextView? =
    allViews().filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.startsWith(prefix) }

/**
 * The fragment currently in the main holder; the !! fails a test if nothing is shown there.
 */
fun MainFragmentHolderActivity.ownProfile(): Fragment =
    supportFragmentManager.findFragmentById(R.id.frameLayoutMainFragmentHolder)!!

/**
 * Robolectric keeps the most recent AlertDialog, so this is the dialog that the last tap opened.
 */
fun latestDialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

/** The own profile's buttons in their row: settings, add photo, sign out, chat, edit. */
fun MainFragmentHolderActivity.profileButton(index: Int): ImageButton =
    ownProfile().requireView().allViews().filterIsInstance<ImageButton>()[index]

/** The system runs the location service the sign-in started, and the device gets a fix. */
fun AppTest.sendDeviceLocation(latitude: Double, longitude: Double) {
    // The service is started first, so it is running when the fix is set.
    startLocationService()
    setDeviceLocation(latitude, longitude)
    // Done once the server answers 200 for the signed-in user's location.
    waitFor("the location on the server") { api("GET", "users/${UserInfoHolder.INSTANCE.guid}/location").first == 200 }
}

class ProfileScreenTest : AppTest() {

    /** The DateOfBirth, as the app sends it, of one born [years] years ago plus [plusDays] days. */
    private fun bornYearsAgo(years: Int, plusDays: Int = 0): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        .format(Calendar.getInstance().apply { add(Calendar.YEAR, -years); add(Calendar.DAY_OF_MONTH, plusDays) }.time)

    /** Opens [guid]'s profile as the map, the chat header and the request details do. */
    private fun showProfile(main: MainFragmentHolderActivity, guid: String): View {
        // The user is fetched with a blocking call on the app's user profile service, then handed
        // to the activity launcher.
        val services = ServiceLocator.getServiceProvider()
        services.activityLauncher.showUserProfile(runBlocking { services.userProfileService.getUser(guid) }.value)
        lateinit var profile: View
        waitFor("$guid's profile") {
            // The profile counts as loaded once its fragment's view exists and shows a "Found "
            // count.
            profile = main.supportFragmentManager.findFragmentByTag("User Profile")?.view ?: return@waitFor false
            profile.textView("Found ") != null
        }
        return profile
    }

    private fun chooseType(main: MainFragmentHolderActivity, item: Int?) {
        main.ownProfile().requireView().textView("Change type")!!.performClick()
        val dialog = latestDialog()
        // A null item taps OK without choosing anything, which leaves the type unchanged.
        if (item != null) dialog.listView.performItemClick(null, item, 0)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the type dialog closed") { !dialog.isShowing }
    }

    /**
     * Unlike textView this matches the whole text, so "Hider" does not match "Hider and seeker".
     */
    private fun View.exactText(text: String): TextView? =
        allViews().filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == text }

    @Test
    fun anotherUsersProfileShowsThemAndSendsFoundYou() {
        registerOtherUser("j11-hedda", "Hedda", gender = 2, userType = 1, born = bornYearsAgo(30))
        registerOtherUser("j11-ole", "Ole")
        // One request from this user to another is created and answered on the server, so the
        // profile shows Found 1 people.
        val (_, request) = api("POST", "users/events/requests/found", """{"CreatorGuid":"j11-hedda","HiderGuid":"j11-ole"}""")
        api("PATCH", "users/j11-ole/events/requests/found/${request.substringAfter("\"Guid\":\"").substringBefore('"')}", "1")
        val main = signIn("Pia")
        sendDeviceLocation(52.52, 13.41)
        chooseType(main, 1)

        val profile = showProfile(main, "j11-hedda")
        assertTrue(profile.exactText("Hedda") != null)
        // A user registered with userType 1 shows as Hider in the hider colour.
        assertEquals(app.getColor(R.color.hiderTextColor), profile.exactText("Hider")!!.currentTextColor)
        assertTrue(profile.exactText("Found 1 people") != null && profile.exactText("Hid from 0 people") != null)
        waitFor("the found-you button") { profile.textView("I found you!") != null }

        profile.textView("I found you!")!!.performClick()
        waitFor("the request sent") { ShadowToast.getTextOfLatestToast() == "Request sent to the user" }
        val (_, events) = api("GET", "users/j11-hedda/events")
        assertTrue(events, events.contains(""""CreatorGuid":"${UserInfoHolder.INSTANCE.guid}""""))
        // The button stays hidden while the sent request waits for an answer.
        waitFor("the button hidden while the request waits") { profile.textView("I found you!") == null }

        // The fourth image button on another user's profile opens the chat, and the started intent
        // carries a serializable Dialog with that user.
        profile.allViews().filterIsInstance<ImageButton>()[3].performClick()
        val chat = shadowOf(app).nextStartedActivity.getSerializableExtra("dialog") as Dialog
        assertEquals("j11-hedda", chat.dialogWithUser!!.guid)
    }

    @Test
    fun theSpinnerStopsWhenTheMainPhotoCannotBeHad() {
        registerOtherUser("j11-gry", "Gry")
        // The main photo guid names a photo that the server does not have, so loading it cannot
        // succeed.
        api("PATCH", "users", """{"Guid":"j11-gry","Name":"Gry","Gender":2,"MainPhotoGuid":"j11-no-such-photo"}""")
        val main = signIn("Rut")
        val photo = showProfile(main, "j11-gry").findViewById<ViewGroup>(R.id.layoutMainPhotoHolder)
        // The spinner is the photo holder's second child, and it must hide after the failed load.
        waitFor("no spinner") { !photo.getChildAt(1).isShown }
    }

    @Test
    fun signingOutLogsOffAndReturnsToTheSplash() {
        val main = signIn("Sune")
        // Button 0 opens the settings; button 2 asks to sign out, which the latest dialog
        // confirms.
        main.profileButton(0).performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        main.profileButton(2).performClick()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        opened(SplashScreenActivity::class.java)
        assertTrue(main.isFinishing)
        assertNull(FirebaseAuth.getInstance().currentUser)
        // Signing out also clears Firebase's current user and the UserInfoHolder initialised flag.
        assertFalse(UserInfoHolder.initialised)
    }

    @Test
    fun eachUserTypeShowsItsTextColourAndExplanation() {
        val main = signIn("Tove")
        val view = main.ownProfile().requireView()
        val photo = view.findViewById<ViewGroup>(R.id.layoutMainPhotoHolder)
        waitFor("the server's default photo, no spinner") {
            // Before any type is chosen, the holder shows the server's default photo, 128 wide,
            // with the spinner hidden.
            bitmapOf(photo.getChildAt(0) as ImageView)?.width == 128 && !photo.getChildAt(1).isShown
        }
        // Checks the type's label, its colour and its explanation together.
        fun shows(type: String, color: Int, explanation: String) {
            waitFor("$type shown") { view.exactText("Change type ($type)") != null }
            assertEquals(app.getColor(color), view.exactText(type)!!.currentTextColor)
            assertTrue(view.textView(explanation) != null)
        }
        shows("Not chosen", R.color.undefinedTextColor, "Choose a type")
        val types = listOf(
            Triple("Hider", R.color.hiderTextColor, "Others look for you"),
            Triple("Seeker", R.color.seekerTextColor, "You look for people"),
            Triple("Hider and seeker", R.color.hiderAndSeekerTextColor, "You hide from others"))
        // Dialog item i saves UserType i + 1, e.g. item 2 saves 3, shown as Hider and seeker.
        types.forEachIndexed { item, (type, color, explanation) ->
            chooseType(main, item)
            shows(type, color, explanation)
            waitFor("$type saved") { api("GET", "users/${UserInfoHolder.INSTANCE.guid}").second.contains(""""UserType":${item + 1}""") }
            // Waits for the save's progress bar to hide before the next choice.
            waitFor("the top progress bar hidden") { !main.findViewById<View>(R.id.top_progress_bar).isShown }
        }
        // OK without a choice keeps the last type chosen.
        chooseType(main, null)
        assertEquals(UserTypes.hiderAndSeeker, UserInfoHolder.INSTANCE.userType)
        assertTrue(view.exactText("Hider and seeker") != null)
    }

    @Test
    fun theAgeCountsOnlyBirthdaysAlreadyReached() {
        // Born 30 years ago plus one day means the birthday is tomorrow, so the age is 29; minus
        // one day gives 30.
        registerOtherUser("j11-alva", "Alva", gender = 2, userType = 1, born = bornYearsAgo(30, plusDays = 1))
        registerOtherUser("j11-bror", "Bror", gender = 2, userType = 1, born = bornYearsAgo(30, plusDays = -1))
        val main = signIn("Cai")
        // The signed-in user's own age shows as 18.
        assertTrue(main.ownProfile().requireView().exactText(", 18") != null)
        for ((guid, age) in listOf("j11-alva" to 29, "j11-bror" to 30)) {
            val profile = showProfile(main, guid)
            assertTrue(guid, profile.exactText(", $age") != null)
            (main.supportFragmentManager.findFragmentByTag("User Profile") as DialogFragment).dismiss()
            // Each profile is dismissed and awaited gone, so the next showProfile finds the new
            // one under the same tag.
            waitFor("$guid's profile closed") { main.supportFragmentManager.findFragmentByTag("User Profile") == null }
        }
    }
}
