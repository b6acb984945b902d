/*
 * Tests the details screen of a found request, where one user reports finding another and the
 * other answers with a status. PostedEvents subscribes to the default EventBus only while the
 * block passed to use runs, and records the app's events. The screen tests open a request from the
 * events list, check texts, markers and the photo, send an answer and read the stored status back
 * from the server. The last test builds the view models directly for every status and side, and
 * compares texts, colours and flags with a table.
 */
package com.renvodor.userEvents

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import app.events.request.RequestGuid
import app.ui.binding.FoundRequestDetailsBinding
import com.google.android.gms.maps.GoogleMap
import com.renvodor.AppTest
import com.renvodor.R
import com.renvodor.allViews
import com.renvodor.api.dtos.LatLng
import com.renvodor.api.dtos.UserFoundRequestDto
import com.renvodor.badge
import com.renvodor.base.ServerConfig
import com.renvodor.base.user.UserInfo
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.common.converters.toUserFoundRequest
import com.renvodor.common.services.ServiceLocator
import com.renvodor.dialogues.activities.DialogActivity
import com.renvodor.dialogues.dataObjects.Dialog
import com.renvodor.mainHolder.activities.MainFragmentHolderActivity
import com.renvodor.userEvents.fragments.UserFoundRequestDetailFragment
import com.renvodor.userEvents.viewModels.EventViewModel
import com.renvodor.userEvents.viewModels.FoundRequestItemViewModel
import com.renvodor.userProfile.enums.Gender
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Date

/** Collects the app's events posted on its EventBus while registered (not EventBus's own). */
class PostedEvents {
    val events = mutableListOf<Any>()
    /**
     * Subscribing to Any delivers every posted event. Classes from org.greenrobot, EventBus's own
     * notices, are dropped so the list holds only the app's posts in order.
     */
    @Subscribe fun onEvent(event: Any) { if (!event.javaClass.name.startsWith("org.greenrobot")) events += event }
    fun <T> use(block: (PostedEvents) -> T): T {
        EventBus.getDefault().register(this)
        // Unregistering in finally keeps a failing block from leaving the collector subscribed.
        // The block's result becomes the result of use.
        try { return block(this) } finally { EventBus.getDefault().unregister(this) }
    }
}

class FoundRequestDetailsTest : AppTest() {

    private fun View.text(text: String): TextView =
        allViews().filterIsInstance<TextView>().single { it.isShown && it.text.toString() == text }

    /** Taps the list row that shows [rowText]; returns the details it opens. */
    private fun MainFragmentHolderActivity.openDetails(rowText: String): FoundRequestDetailsBinding {
        val list = openEventsTab()
        waitFor("the row '$rowText'") { rowTexts(list).contains(rowText) }
        // The row's position in rowTexts is used as its child index, which relies on rowTexts
        // following child order.
        list.getChildAt(rowTexts(list).indexOf(rowText)).performClick()
        lateinit var details: UserFoundRequestDetailFragment
        waitFor("the details") {
            // Returning false keeps the wait going while the fragment is absent; once it exists,
            // its view must also be created before the binding is read.
            details = supportFragmentManager.fragments.filterIsInstance<UserFoundRequestDetailFragment>().firstOrNull() ?: return@waitFor false
            details.view != null
        }
        return DataBindingUtil.getBinding(details.requireView())!!
    }

    private fun MainFragmentHolderActivity.detailsShown() =
        supportFragmentManager.fragments.any { it is UserFoundRequestDetailFragment }

    private fun serverStatus(me: String, request: String) =
        JSONObject(api("GET", "users/$me/events/$request").second).getInt("Status")

    @Test
    fun receiverSeesTheRequestOnAMapAndAnswersFound() {
        registerOtherUser("j7-bob", "Bob Seven", 52.52, 13.40)
        uploadPhoto("j7-bob", 64, 48)
        val main = signInWithLocation("Cleo Seven")
        val me = UserInfoHolder.INSTANCE.guid
        val request = sendFoundRequest("j7-bob", me)

        val details = main.openDetails("Bob Seven found you\nPlease respond")
        val view = details.root
        // The header still reads as waiting while the list row asks for a response, the same split
        // the table test records for the receiving side at status 0.
        view.text("Bob Seven found you\nWaiting for a response")
        var map: GoogleMap? = null
        details.mapView.getMapAsync { map = it }
        waitFor("both positions, Bob's with his photo") {
            val markers = map?.markers ?: return@waitFor false
            // The markers must be exactly the two request positions, and the one at latitude
            // 52.52, the sender's, must carry a bitmap icon.
            markers.map { it.position.latitude to it.position.longitude }.toSet() == setOf(52.52 to 13.40, 52.51 to 13.41) &&
                markers.single { it.position.latitude == 52.52 }.icon?.bitmap != null
        }
        waitFor("Bob's photo") { details.thumbnail.drawable?.intrinsicWidth == 48 }

        PostedEvents().use { posted ->
            view.text("Yes, Bob Seven found me").performClick()
            waitFor("back to the list") { !main.detailsShown() }
            // Answering posts a RequestGuid for this request, caught while the collector is
            // registered.
            assertTrue(posted.events.any { it is RequestGuid && it.requestGuid == request })
        }
        assertEquals("Response sent", ShadowToast.getTextOfLatestToast())
        assertEquals(1, serverStatus(me, request))
        val list = main.openEventsTab()
        // Once answered, the row text changes and the events badge goes away, since no request
        // waits on this user any more.
        waitFor("the answered row, no badge") { rowTexts(list) == listOf("Your response has been sent") && main.badge(R.id.action_events) == null }
    }

    @Test
    fun eachOtherAnswerSendsItsStatus() {
        // The other answer buttons map to statuses 2, 3 and 4, and %s takes the sender's name.
        val answers = listOf("I can see %s, come to me" to 2, "I cannot see %s" to 3, "I can see %s but I am not interested" to 4)
        answers.forEachIndexed { i, _ -> registerOtherUser("j7-u$i", "User$i") }
        val main = signInWithLocation("Dirk Seven")
        val me = UserInfoHolder.INSTANCE.guid
        answers.forEachIndexed { i, (text, status) ->
            val request = sendFoundRequest("j7-u$i", me)
            // A separate sender for each answer gives every request its own row text, so
            // openDetails finds the new one.
            main.openDetails("User$i found you\nPlease respond").root.text(text.format("User$i")).performClick()
            waitFor("back to the list") { !main.detailsShown() }
            assertEquals(status, serverStatus(me, request))
        }
    }

    @Test
    fun headerOpensTheProfileChatIconTheChatAndCloseGoesBack() {
        registerOtherUser("j7-eve", "Eve Seven")
        val main = signInWithLocation("Finn Seven")
        val me = UserInfoHolder.INSTANCE.guid
        // The request is answered as found (1) on the server before the list opens, so its row
        // reads as already answered.
        answerOnServer(me, sendFoundRequest("j7-eve", me), 1)
        val details = main.openDetails("Your response has been sent")
        details.root.text("Yes, Eve Seven found me")

        details.chatIcon.performClick()
        val chat = shadowOf(main).nextStartedActivity
        assertEquals(DialogActivity::class.java.name, chat.component!!.className)
        // The chat intent carries the other user inside a serialized Dialog extra.
        assertEquals("Eve Seven", (chat.getSerializableExtra("dialog") as Dialog).dialogWithUser!!.name)

        (details.thumbnail.parent as View).performClick()
        waitFor("Eve's profile") { main.supportFragmentManager.findFragmentByTag("User Profile") != null }

        details.root.text("Close").performClick()
        waitFor("back to the list") { !main.detailsShown() }
    }

    @Test
    fun statusTextsColoursAndControlsPerStatusAndSide() {
        // No screen is built here: the server address and the holder's user are set directly, and
        // the view models are constructed by hand.
        ServerConfig.setServerUrl(serverUrl)
        UserInfoHolder.initialiseAndGetUser(UserInfo().apply { guid = "j7-me"; name = "Me"; token = "t"; gender = Gender.Female })
        val services = ServiceLocator.getServiceProvider()
        val bob = UserInfo().apply { guid = "j7-other"; name = "Bob"; gender = Gender.Male }
        // Both other users share a guid and differ only in name and gender, which selects him or
        // her in the texts.
        val ann = UserInfo().apply { guid = "j7-other"; name = "Ann"; gender = Gender.Female }
        // Colours are indexed by status 0 to 4, and statuses 1 and 2 share the found colour.
        val colours = listOf(R.color.awaitingResponseColor, R.color.foundColor, R.color.foundColor,
            R.color.cannotSeeEventColor, R.color.notInterestedEventColor).map { app.getColor(it) }
        // side (created by me?), status, other user, title, info text, list row text
        val cases = listOf(
            Triple(true, 0, bob) to listOf("You found Bob\nWaiting for a response", "", "You found Bob\nWaiting for a response"),
            Triple(true, 1, bob) to listOf("Bob confirmed that you found him", "", "Bob confirmed that you found him"),
            Triple(true, 2, ann) to listOf("Ann asks you to come to her", "", "Ann asks you to come to her"),
            Triple(true, 3, bob) to listOf("Bob cannot see you", "", "Bob cannot see you"),
            Triple(true, 4, bob) to listOf("Bob can see you but is not interested", "", "Bob can see you but is not interested"),
            Triple(false, 0, bob) to listOf("Bob found you\nWaiting for a response", "", "Bob found you\nPlease respond"),
            Triple(false, 1, bob) to listOf("Your response has been sent", "Yes, Bob found me", "Your response has been sent"),
            Triple(false, 2, bob) to listOf("Your response has been sent", "I can see Bob, come to me", "Your response has been sent"),
            Triple(false, 3, bob) to listOf("Your response has been sent", "I cannot see Bob", "Your response has been sent"),
            Triple(false, 4, bob) to listOf("Your response has been sent", "I can see Bob but I am not interested", "Your response has been sent"))
        for ((case, texts) in cases) {
            val (mine, status, other) = case
            val request = UserFoundRequestDto().apply {
                guid = "j7-r"; this.status = status; dateCreated = Date()
                // mine puts the current user on the creator side when true and on the hider side
                // otherwise.
                creatorGuid = if (mine) "j7-me" else other.guid; hiderGuid = if (mine) other.guid else "j7-me"
                creatorLocation = LatLng(1.0, 2.0); hiderLocation = LatLng(3.0, 4.0)
            }.toUserFoundRequest()
            val details = EventViewModel(request, other, services)
            val row = FoundRequestItemViewModel(request, services).apply { setUserInfoAndLoadPhoto(other) }
            val what = "mine=$mine status=$status"
            assertEquals(what, texts, listOf(details.statusText, details.detailText, row.displayText.toString()))
            assertEquals(what, colours[status], request.status.color)
            // Only the receiving side at status 0 needs an answer. Both awaitingResponse and
            // responseNeeded are true there and false in every other case.
            assertEquals(what, List(2) { !mine && status == 0 }, listOf(details.awaitingResponse, row.responseNeeded))
            // confirmed holds only at status 1, on either side.
            assertEquals(what, status == 1, details.confirmed)
        }
    }
}
