/*
 * Checks what sign-in sets up and how the main screen behaves. Sign-in starts the location
 * background service, creates the notification channel and registers the install on the server.
 * The tutorial toast shows only once. Each bottom-bar item puts its own fragment in the holder,
 * and badges follow unread counts and pushes. appId() extracts the install id from the app's
 * config file with a regex, and yields null if the file or the id is missing.
 */
package com.renvodor.mainHolder

import android.app.NotificationManager
import android.os.Looper
import android.view.View
import app.media.ViewIds
import app.userprofile.ui.UserProfileMainFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.renvodor.AppTest
import com.renvodor.R
import com.renvodor.backgroundServices.LocationBackgroundService
import com.renvodor.badge
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.common.services.ServiceLocator
import com.renvodor.dialogues.fragments.DialoguesMainFragment
import com.renvodor.map.fragments.MapFragment
import com.renvodor.userEvents.fragments.UserFoundRequestsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** J3: the setup after sign-in, the main screen's tabs and its badges. */
class MainScreenTest : AppTest() {

    private val tutorial = "Find people on the map, tell them you found them and chat with them."

    private val installFile get() = File(app.filesDir, "SmeetConfig.txt")

    private fun appId() = installFile.takeIf { it.exists() }?.readText()
        ?.let { Regex("\"appId\":\"([^\"]+)\"").find(it)?.groupValues?.get(1) }

    @Test
    fun signInSetsUpTheAppAndOpensTheProfileTab() {
        val main = signIn("Eve")

        assertEquals(LocationBackgroundService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        val channel = app.getString(R.string.default_notification_channel_id)
        assertNotNull(app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel(channel))
        // The id must exist in the file and also be known to the server (200) before the install
        // counts as registered.
        waitFor("the install registered") { appId()?.let { api("GET", "application/$it").first } == 200 }
        waitFor("the tutorial") { ShadowToast.showedToast(tutorial) }
        waitFor("the name on the profile tab") { visibleTexts(main.window.decorView).any { "Eve" in it } }

        val bar = main.findViewById<BottomNavigationView>(ViewIds.bottom_navigation)!!
        val tabs = listOf(R.id.action_map to MapFragment::class.java, R.id.action_chat to DialoguesMainFragment::class.java,
            R.id.action_events to UserFoundRequestsFragment::class.java, R.id.action_profile to UserProfileMainFragment::class.java)
        // Idling after each click lets the fragment change complete before the holder frame is
        // queried.
        for ((item, fragment) in tabs) {
            bar.findViewById<View>(item)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(fragment, main.supportFragmentManager.findFragmentById(R.id.frameLayoutMainFragmentHolder)!!.javaClass)
        }

        // The tutorial is recorded as shown, and the next start shows it no more.
        val guid = UserInfoHolder.INSTANCE.guid
        assertTrue(ServiceLocator.getServiceProvider().userConfigManager.loadUserConfig(guid).value.tutorialShown)
        // The toast count taken before the next start must be unchanged after it, which shows the
        // saved tutorialShown flag suppresses the toast.
        val toasts = ShadowToast.shownToastCount()
        launchSplash()
        openMainScreen()
        assertEquals(toasts, ShadowToast.shownToastCount())
    }

    @Test
    fun installUnknownToTheServerIsRegisteredAnew() {
        // An id the server never had must be replaced by a newly registered one, while the old id
        // stays unknown to the server (404).
        installFile.writeText("""{"appId":"install-the-server-lost"}""")

        signIn("Max")

        waitFor("a new install registered") { appId() != "install-the-server-lost" && api("GET", "application/${appId()}").first == 200 }
        assertEquals(404, api("GET", "application/install-the-server-lost").first)
    }

    @Test
    fun badgesFollowTheUnreadCountsAndPushEvents() {
        val first = signIn("Hal")
        val hal = UserInfoHolder.INSTANCE.guid
        // The chat badge appears from this push alone, before the sender even exists on the
        // server.
        push("messageDto", """{"Guid":"m-$hal","FromUserGuid":"ida-$hal","ToUserGuid":"$hal","MessageBody":"Hi"}""")
        assertNotNull(first.badge(R.id.action_chat))

        registerOtherUser("ida-$hal", "Ida")
        // A real message sent as the other user leaves one unread message on the server, which the
        // next start counts.
        api("POST", "dialogues/send", """{"FromUserGuid":"ida-$hal","ToUserGuid":"$hal","MessageBody":"Hi Hal"}""", "ida-$hal")

        // The next start: one unread message, no request waiting for an answer.
        launchSplash()
        val main = openMainScreen()
        waitFor("the chat badge") { main.badge(R.id.action_chat) != null }
        assertNull(main.badge(R.id.action_events))

        // Status 0 with this user as hider is a request waiting for this user's answer, so the
        // events badge appears.
        push("userFoundRequestRaised", """{"Guid":"r-$hal","CreatorGuid":"ida-$hal","HiderGuid":"$hal","Status":0}""")
        assertNotNull(main.badge(R.id.action_events))
    }
}
