package com.renvodor.userEvents

import android.graphics.drawable.BitmapDrawable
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
import com.renvodor.base.ServerConfig
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.mainHolder.activities.MainFragmentHolderActivity
import com.renvodor.userEvents.fragments.UserFoundRequestDetailFragment
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.ServerSocket
import java.util.Base64
import javax.imageio.ImageIO

/** Signs [name] in; their location is on the server, as the app's location upload (J5) leaves it. */
fun AppTest.signInWithLocation(name: String): MainFragmentHolderActivity {
    val main = signIn(name, name.replace(" ", ".").lowercase() + "@events.example.org")
    val me = UserInfoHolder.INSTANCE.guid
    api("POST", "users/$me/location", """{"UserGuid":"$me","Latitude":52.51,"Longitude":13.41}""", me)
    return main
}

/** [creator]'s app sends [hider] a "found you" request; returns its guid. */
fun AppTest.sendFoundRequest(creator: String, hider: String): String {
    val (code, body) = api("POST", "users/events/requests/found", """{"CreatorGuid":"$creator","HiderGuid":"$hider"}""", creator)
    assertEquals(body, 200, code)
    return JSONObject(body).getString("Guid")
}

/** [hider]'s app answers the request with [status]. */
fun AppTest.answerOnServer(hider: String, request: String, status: Int) =
    assertEquals(200, api("PATCH", "users/$hider/events/requests/found/$request", "$status", hider).first)

fun AppTest.uploadPhoto(guid: String, width: Int, height: Int) {
    val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", it) }
    api("POST", "users/$guid/photos", """{"Bytes64String":"${Base64.getEncoder().encodeToString(png.toByteArray())}"}""", guid)
}

/** Taps the events tab; returns its list. */
fun MainFragmentHolderActivity.openEventsTab(): RecyclerView {
    findViewById<View>(R.id.action_events).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    return findViewById(ViewIds.recyclerViewUserEvents)
}

fun rowBindings(list: RecyclerView): List<FoundRequestBinding> =
    (0 until list.childCount).map { list.getChildAt(it) }.sortedBy { list.getChildAdapterPosition(it) }
        .map { DataBindingUtil.getBinding<FoundRequestBinding>(it)!! }

fun rowTexts(list: RecyclerView): List<String> = rowBindings(list).map { it.titleText.text.toString() }

fun MainFragmentHolderActivity.eventsBadge(): View? =
    findViewById<View>(R.id.action_events).findViewWithTag("badgeTag${R.id.action_events}")

class FoundRequestsTest : AppTest() {

    private fun emptyText(list: RecyclerView) = DataBindingUtil.getBinding<FoundRequestsBinding>(list.parent as View)!!.emptyTextView

    @Test
    fun receivedRequestIsListedWithItsSenderAndTheirPhotoAndOpensItsDetails() {
        registerOtherUser("j6-bob", "Bob Six")
        uploadPhoto("j6-bob", 64, 48)
        val main = signInWithLocation("Carol Six")
        sendFoundRequest("j6-bob", UserInfoHolder.INSTANCE.guid)

        val list = main.openEventsTab()

        waitFor("Bob's request with his photo") {
            rowTexts(list) == listOf("Bob Six found you\nPlease respond") &&
                (rowBindings(list)[0].iconImage.drawable as? BitmapDrawable)?.bitmap?.width == 48
        }
        waitFor("the events badge") { main.eventsBadge() != null }
        list.getChildAt(0).performClick()
        waitFor("the details") { main.supportFragmentManager.fragments.any { it is UserFoundRequestDetailFragment } }
    }

    @Test
    fun listIsNewestFirstByAnswerOrCreationAndTheEmptyTextShowsOnlyWhileEmpty() {
        registerOtherUser("j6-ben", "Ben")
        registerOtherUser("j6-dan", "Dan")
        val main = signInWithLocation("Dora Six")
        val me = UserInfoHolder.INSTANCE.guid
        val list = main.openEventsTab()
        waitFor("the empty text") { emptyText(list).visibility == View.VISIBLE }

        val fromBen = sendFoundRequest("j6-ben", me)
        sendFoundRequest(me, "j6-dan")
        EventBus.getDefault().post(EmptyHolder())
        waitFor("both, newest first") {
            rowTexts(list) == listOf("You found Dan\nWaiting for a response", "Ben found you\nPlease respond")
        }
        assertEquals(View.GONE, emptyText(list).visibility)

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
        waitFor("my own request") { rowTexts(list).size == 1 }
        assertNull(main.eventsBadge())

        val fromFay = sendFoundRequest("j6-fay", me)
        EventBus.getDefault().post(EmptyHolder())
        waitFor("Fay's request with the badge") { rowTexts(list).contains("Fay found you\nPlease respond") && main.eventsBadge() != null }

        answerOnServer(me, fromFay, 4)
        EventBus.getDefault().post(EmptyHolder())
        waitFor("the badge gone once answered") { rowTexts(list).contains("Your response has been sent") && main.eventsBadge() == null }
    }

    @Test
    fun cachedRequestsShowAtOnceWhileTheServerDoesNotAnswer() {
        registerOtherUser("j6-hal", "Hal")
        val main = signInWithLocation("Ida Six")
        sendFoundRequest("j6-hal", UserInfoHolder.INSTANCE.guid)
        waitFor("the first load") { rowTexts(main.openEventsTab()).size == 1 }
        main.findViewById<View>(R.id.action_profile).performClick()

        ServerSocket(0).use { dead ->
            ServerConfig.setServerUrl("http://127.0.0.1:${dead.localPort}")
            try {
                val list = main.openEventsTab()
                waitFor("the cached request") { rowTexts(list) == listOf("Hal found you\nPlease respond") }
            } finally {
                ServerConfig.setServerUrl(serverUrl)
            }
        }
    }
}
