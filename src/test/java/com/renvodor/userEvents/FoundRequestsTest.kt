/*
 * Drives the events tab against a running server. The helper extensions sign a user in with an
 * uploaded location and create found requests and answers through the REST api, as the other
 * users' apps would. They then tap the tab and read its RecyclerView rows through their data
 * bindings. Each test first puts state on the server, then opens the list or makes it load again
 * by posting an EmptyHolder on the default EventBus. It then checks the row texts, their order,
 * the empty text and the events badge. The signed-in user's guid comes from
 * UserInfoHolder.INSTANCE, so it is read only after signInWithLocation returns.
 */
package com.renvodor.userEvents

import android.os.Looper
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.events.request.EmptyHolder
import app.media.ViewIds
import app.ui.binding.FoundRequestBinding
import app.ui.binding.FoundRequestsBinding
import com.renvodor.AppTest
import com.renvodor.R
import com.renvodor.badge
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.bitmapOf
import com.renvodor.mainHolder.activities.MainFragmentHolderActivity
import com.renvodor.rowsOf
import com.renvodor.userEvents.fragments.UserFoundRequestDetailFragment
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Signs [name] in; their location is on the server, as the app's location upload (J5) leaves it. */
fun AppTest.signInWithLocation(name: String): MainFragmentHolderActivity {
    val main = signIn(name, name.replace(" ", ".").lowercase() + "@events.example.org")
    // Runs after signIn so that UserInfoHolder.INSTANCE.guid is already the new user's; every test
    // gets the same coordinates.
    uploadLocation(UserInfoHolder.INSTANCE.guid, 52.51, 13.41)
    return main
}

/** [creator]'s app sends [hider] a "found you" request; returns its guid. */
fun AppTest.sendFoundRequest(creator: String, hider: String): String {
    // The request is posted as the creator (the last api argument), with both users named by guid
    // in the body; on a non-200 status the assertion message is the response body.
    val (code, body) = api("POST", "users/events/requests/found", """{"CreatorGuid":"$creator","HiderGuid":"$hider"}""", creator)
    assertEquals(body, 200, code)
    // Later answers address the request by this Guid field of the response.
    return JSONObject(body).getString("Guid")
}

/** [hider]'s app answers the request with [status]. */
fun AppTest.answerOnServer(hider: String, request: String, status: Int) =
    assertEquals(200, api("PATCH", "users/$hider/events/requests/found/$request", "$status", hider).first)

/** Taps the events tab; returns its list. */
fun MainFragmentHolderActivity.openEventsTab(): RecyclerView {
    findViewById<View>(R.id.action_events).performClick()
    // Idling the main looper runs the work the click posted, so the events list exists when it is
    // looked up below.
    shadowOf(Looper.getMainLooper()).idle()
    return findViewById(ViewIds.recyclerViewUserEvents)
}

/**
 * The !! fails the test if any row was not inflated through data binding as a FoundRequestBinding.
 */
fun rowBindings(list: RecyclerView): List<FoundRequestBinding> =
    rowsOf(list).map { DataBindingUtil.getBinding<FoundRequestBinding>(it)!! }

/**
 * A title holds two lines joined by a newline, e.g. "... found you\nPlease respond", and the tests
 * compare these whole strings.
 */
fun rowTexts(list: RecyclerView): List<String> = rowBindings(list).map { it.titleText.text.toString() }

class FoundRequestsTest : AppTest() {

    /**
     * The empty text lives in the binding of the list's parent, so the list must be a direct child
     * of the FoundRequestsBinding root.
     */
    private fun emptyText(list: RecyclerView) = DataBindingUtil.getBinding<FoundRequestsBinding>(list.parent as View)!!.emptyTextView

    @Test
    fun receivedRequestIsListedWithItsSenderAndTheirPhotoAndOpensItsDetails() {
        registerOtherUser("j6-bob", "Bob Six")
        // The sender's photo is on the server before the request exists; the row's photo is
        // recognised below by its width of 48.
        uploadPhoto("j6-bob", 64, 48)
        val main = signInWithLocation("Carol Six")
        // The request goes to the signed-in user, whose guid is known only after the sign-in
        // above.
        sendFoundRequest("j6-bob", UserInfoHolder.INSTANCE.guid)

        val list = main.openEventsTab()

        waitFor("Bob's request with his photo") {
            rowTexts(list) == listOf("Bob Six found you\nPlease respond") &&
                bitmapOf(rowBindings(list)[0].photoImage)?.width == 48
        }
        // An unanswered request from another user turns the badge on the events action on.
        waitFor("the events badge") { main.badge(R.id.action_events) != null }
        list.getChildAt(0).performClick()
        // Clicking the first row must add a UserFoundRequestDetailFragment to the activity's
        // fragment manager.
        waitFor("the details") { main.supportFragmentManager.fragments.any { it is UserFoundRequestDetailFragment } }
    }

    @Test
    fun listIsNewestFirstByAnswerOrCreationAndTheEmptyTextShowsOnlyWhileEmpty() {
        registerOtherUser("j6-ben", "Ben")
        registerOtherUser("j6-dan", "Dan")
        val main = signInWithLocation("Dora Six")
        val me = UserInfoHolder.INSTANCE.guid
        val list = main.openEventsTab()
        // With nothing sent yet the empty text is visible; this is checked before any request
        // exists.
        waitFor("the empty text") { emptyText(list).visibility == View.VISIBLE }

        val fromBen = sendFoundRequest("j6-ben", me)
        sendFoundRequest(me, "j6-dan")
        // The tests post an EmptyHolder after each server-side change so that the open list loads
        // again.
        EventBus.getDefault().post(EmptyHolder())
        // The request sent later comes first, because the list is newest first by creation.
        waitFor("both, newest first") {
            rowTexts(list) == listOf("You found Dan\nWaiting for a response", "Ben found you\nPlease respond")
        }
        assertEquals(View.GONE, emptyText(list).visibility)

        // Answering the older request makes it the newest by answer time, so it moves ahead of the
        // request created later.
        answerOnServer(me, fromBen, 1)
        EventBus.getDefault().post(EmptyHolder())
        waitFor("the answered one first") {
            rowTexts(list) == listOf("Your response has been sent", "You found Dan\nWaiting for a response")
        }
    }

    @Test
    fun eventsBadgeShowsWhileARequestFromSomeoneElseHasNoAnswer() {
        registerOtherUser("j6-eli", "Eli")
        registerOtherUser("j6-fay", "Fay")
        val main = signInWithLocation("Gus Six")
        val me = UserInfoHolder.INSTANCE.guid
        sendFoundRequest(me, "j6-eli")
        val list = main.openEventsTab()
        // Only the user's own outgoing request exists here, and it leaves the badge off.
        waitFor("my own request") { rowTexts(list).size == 1 }
        assertNull(main.badge(R.id.action_events))

        val fromFay = sendFoundRequest("j6-fay", me)
        EventBus.getDefault().post(EmptyHolder())
        waitFor("Fay's request with the badge") { rowTexts(list).contains("Fay found you\nPlease respond") && main.badge(R.id.action_events) != null }

        // An answer with another status also shows the sent text and removes the badge.
        answerOnServer(me, fromFay, 4)
        EventBus.getDefault().post(EmptyHolder())
        waitFor("the badge gone once answered") { rowTexts(list).contains("Your response has been sent") && main.badge(R.id.action_events) == null }
    }

    @Test
    fun cachedRequestsShowAtOnceWhileTheServerDoesNotAnswer() {
        registerOtherUser("j6-hal", "Hal")
        val main = signInWithLocation("Ida Six")
        sendFoundRequest("j6-hal", UserInfoHolder.INSTANCE.guid)
        // The first load fills the cache; switching to the profile tab means the next tap opens
        // the events tab anew.
        waitFor("the first load") { rowTexts(main.openEventsTab()).size == 1 }
        main.findViewById<View>(R.id.action_profile).performClick()

        // While the server hangs, the row can only come from the cache that the first load filled.
        whileServerHangs {
            val list = main.openEventsTab()
            waitFor("the cached request") { rowTexts(list) == listOf("Hal found you\nPlease respond") }
        }
    }
}
