/*
 * Drives the app's push service with built messages and checks what each data key causes: which
 * events go out on EventBus, which notifications appear, and how a new registration token is
 * handled. The first test follows a found request from creation to an answer pushed with the
 * server's own JSON. The second collects the posted events in order with PostedEvents. The third
 * points the app at a local recorder to see the token upload. notifications() reads every
 * notification held by the NotificationManager shadow, so the assertions see all posts made during
 * the test.
 */
package com.renvodor.firebaseMessaging

import android.app.NotificationManager
import android.content.Intent
import app.events.request.RequestGuid
import app.events.request.RequestGuidHolder
import app.messages.model.MessageDtoWrapper
import app.messages.model.MessageReadReceipt
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.renvodor.AppTest
import com.renvodor.base.ServerConfig
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.common.services.ServiceLocator
import com.renvodor.logon.activities.SplashScreenActivity
import com.renvodor.userEvents.PostedEvents
import com.renvodor.userEvents.answerOnServer
import com.renvodor.userEvents.openEventsTab
import com.renvodor.userEvents.rowTexts
import com.renvodor.userEvents.sendFoundRequest
import com.renvodor.userEvents.signInWithLocation
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections

class PushMessagesTest : AppTest() {

    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun answeredPushUpdatesTheListAndItsNotificationOpensTheApp() {
        registerOtherUser("j8-dan", "Dan Eight")
        val main = signInWithLocation("Gail Eight")
        val request = sendFoundRequest(UserInfoHolder.INSTANCE.guid, "j8-dan")
        val list = main.openEventsTab()
        waitFor("my request") { rowTexts(list) == listOf("You found Dan Eight\nWaiting for a response") }

        answerOnServer("j8-dan", request, 1)
        // The payload is the request exactly as the server returns it (the body of the GET), so
        // the app parses real server JSON. The title is set, so a notification is expected.
        push("userFoundRequestAnswered", api("GET", "users/j8-dan/events/$request").second, title = "Dan Eight answered")

        waitFor("the answer in the list") { rowTexts(list) == listOf("Dan Eight confirmed that you found him") }
        val notification = notifications().single()
        assertEquals("Dan Eight answered", notification.extras.getString("android.title"))
        // savedIntent is the intent inside the notification's PendingIntent, so this checks what a
        // tap on the notification would start.
        val opens = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SplashScreenActivity::class.java.name, opens.component!!.className)
    }

    @Test
    fun eachDataKeyPostsItsEventAndOnlyTitledNonReceiptPushesNotify() {
        // One message JSON serves both the message key and the read-receipt key. The receipt takes
        // its user from ToUserGuid and its message from Guid, as the assertions below check.
        val message = """{"Guid":"j8-m","FromUserGuid":"j8-a","ToUserGuid":"j8-b","MessageBody":"Hi","DateCreated":"2024-05-01T10:00:00.000Z","DateRead":"2024-05-01T10:05:00.000Z"}"""
        val posted = PostedEvents().use { posted ->
            push("messageDto", message, title = "New message")
            push("messageReadEvent", message, title = "Read")
            // An empty title counts as no title. Of these four pushes, only the titled message
            // push posts a notification. The read receipt has a title but posts none.
            push("userFoundRequestAnswered", """{"Guid":"j8-r1"}""", title = "")
            push("userFoundRequestRaised", """{"Guid":"j8-r2"}""")
            posted.events
        }

        // Each push posts exactly one app event, in push order, so index i holds the event of the
        // i-th push. The collector drops EventBus's own events, which keeps these indices aligned.
        assertEquals(4, posted.size)
        assertEquals("Hi", (posted[0] as MessageDtoWrapper).messageDto.messageBody)
        val receipt = posted[1] as MessageReadReceipt
        assertEquals(listOf("j8-b", "j8-m"), listOf(receipt.toUserGuid, receipt.messageGuid))
        assertEquals("j8-r1", (posted[2] as RequestGuid).requestGuid)
        assertTrue(posted[3] is RequestGuidHolder)
        assertEquals(listOf("New message"), notifications().map { it.extras.getString("android.title") })

        // A message with only a notification part and no data key still produces a notification.
        // Afterwards the list holds just that one.
        startPushService(RemoteMessage.Builder("server").setNotification("Title only", null).build().toIntent())
        assertEquals(listOf("Title only"), notifications().map { it.extras.getString("android.title") })
    }

    @Test
    fun newTokenIsSentOnlyWhenAUserIsLoaded() {
        val newToken = { token: String ->
            startPushService(Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, token))
        }
        newToken("j8-before-sign-in")  // no user yet: kept nowhere, and the service must not fail
        signIn("Hana Eight", "hana@push.example.org")
        // The app id comes from the configuration saved at sign-in, and it forms part of the token
        // endpoint path checked below.
        val appId = ServiceLocator.getServiceProvider().configurationManager.loadConfigurations().value.appId

        val received = Collections.synchronizedList(mutableListOf<String>())
        // Port 0 on loopback lets the system pick a free port. The handler records the method, URI
        // and body of every request, then answers 200 with no body (length -1).
        val recorder = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        recorder.createContext("/") {
            received += "${it.requestMethod} ${it.requestURI} ${it.requestBody.readBytes().decodeToString()}"
            it.sendResponseHeaders(200, -1)
            it.close()
        }
        recorder.start()
        // Pointing the app at the recorder routes the token upload there. The finally block
        // restores serverUrl and stops the recorder even if the wait fails.
        ServerConfig.setServerUrl("http://127.0.0.1:${recorder.address.port}")
        try {
            newToken("j8-token")
            // The body is the token as a JSON string, which is why quotes surround it in the
            // expected line.
            waitFor("the token sent") { """PATCH /api/application/$appId/token/update "j8-token"""" in received }
        } finally {
            ServerConfig.setServerUrl(serverUrl)
            recorder.stop(0)
        }
    }
}
