/*
 * Tests the chat screen. Incoming messages are shown newest first and marked read on the server
 * once seen. The newest own message shows Sending…, Sent, Read or Not sent. Pushes update the open
 * chat, and resuming the screen reloads it.
 */
package com.renvodor.dialogues

import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvodor.R
import com.renvodor.bitmapOf
import com.renvodor.dialogues.activities.DialogActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J10: the chat with one other person. */
class ChatTest : ChatAppTest() {

    private val DialogActivity.messages: RecyclerView get() = findViewById(R.id.rv_messages_container)

    @Test
    fun receivedMessageIsMarkedReadAndSentMessageReachesTheServer() {
        registerOtherUser("j10-bob", "Bob")
        // The photo is 64 by 40, so a width of 40 in the header shows it was cut to its shorter
        // side.
        uploadPhoto("j10-bob", 64, 40)
        val main = signIn("AnnJ10")
        send("j10-bob", me, "Hi Ann")
        val chat = main.openChat(main.openChatTab())

        // The DateRead in the server's dialogue shows that opening the chat marked the message
        // read.
        waitFor("Bob's message, read") { rows(chat.messages) == listOf("Hi Ann") && serverDialogue("j10-bob").contains("DateRead") }
        waitFor("Bob's photo") { bitmapOf(chat.binding.headerLayout.getChildAt(0) as ImageView)?.width == 40 }

        chat.type("Hello Bob")
        Thread.sleep(500) // the first is sent and the list refreshed in the background, no frame drawn between
        chat.type("Still there?")
        // Newest first, and only the newest own message carries a status.
        waitFor("both sent") { rows(chat.messages) == listOf("Still there?|Sent", "Hello Bob", "Hi Ann") }
        // Matched as raw JSON, so the server's field order is part of the check.
        assertTrue(serverDialogue("j10-bob").contains("\"FromUserGuid\":\"$me\",\"ToUserGuid\":\"j10-bob\",\"MessageBody\":\"Hello Bob\""))

        (chat.binding.headerLayout.getChildAt(1) as TextView).performClick()
        // Tapping the name in the header opens the fragment tagged User Profile.
        waitFor("Bob's profile") { chat.supportFragmentManager.findFragmentByTag("User Profile") != null }
    }

    @Test
    fun newestFirstStatusOnTheNewestOwnMessageReceiptsAndNewMessages() {
        registerOtherUser("j10r-bob", "Bob")
        val main = signIn("AnnJ10r")
        // The server order is one, two, three, four; one is sent by the signed-in user and already
        // read by the other side.
        read(send(me, "j10r-bob", "one"), "j10r-bob")
        send("j10r-bob", me, "two")
        val three = send(me, "j10r-bob", "three")
        send("j10r-bob", me, "four")
        val chat = main.openChat(main.openChatTab())

        waitFor("the messages, Bob's read") {
            // Three DateRead entries: one, read by the other side, and two and four, read when the
            // chat opened.
            rows(chat.messages) == listOf("four", "three|Sent", "two", "one") &&
                serverDialogue("j10r-bob").split("},{").count { it.contains("DateRead") } == 3
        }
        // The dialogue JSON is newest first, so piece 1 after splitting on object boundaries is
        // three.
        assertFalse(serverDialogue("j10r-bob").split("},{")[1].contains("DateRead")) // Ann's own "three" stays unread

        // The read receipt arrives as a push and turns three's status from Sent to Read.
        push("messageReadEvent", read(three, "j10r-bob"))
        waitFor("three read") { rows(chat.messages) == listOf("four", "three|Read", "two", "one") }

        // A new message pushed while the chat is open goes on top and is marked read at once,
        // which is piece 0 on the server.
        push("messageDto", send("j10r-bob", me, "five"))
        waitFor("five, read") {
            rows(chat.messages) == listOf("five", "four", "three|Read", "two", "one") &&
                serverDialogue("j10r-bob").split("},{")[0].contains("DateRead")
        }
    }

    @Test
    fun comingBackToTheChatReloadsItsMessagesAndOpensNoProfile() {
        registerOtherUser("j10b-bob", "Bob")
        val main = signIn("AnnJ10b")
        send("j10b-bob", me, "Hi")
        val screen = main.openChatScreen(main.openChatTab())
        val chat = screen.get()
        waitFor("Bob's message") { rows(chat.messages) == listOf("Hi") }

        send("j10b-bob", me, "Back?") // while Ann is on another screen, and no push comes
        // No push carries the new message, so only the reload on resume can show it; the profile
        // must not open on the way back.
        screen.pause().resume()
        waitFor("Bob's new message") { rows(chat.messages) == listOf("Back?", "Hi") }
        assertNull(chat.supportFragmentManager.findFragmentByTag("User Profile"))
    }

    @Test
    fun messageShowsSendingThenNotSentWhenTheServerFails() {
        registerOtherUser("j10f-bob", "Bob")
        val main = signIn("AnnJ10f")
        send("j10f-bob", me, "Hi")
        val chat = main.openChat(main.openChatTab())
        waitFor("Bob's message") { rows(chat.messages) == listOf("Hi") }

        // A message of only whitespace is not sent: after the looper idles, the list is unchanged.
        chat.type("   ")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Hi"), rows(chat.messages))

        whileServerHangs {
            chat.type("Are you there?")
            waitFor("sending") { rows(chat.messages) == listOf("Are you there?|Sending…", "Hi") }
        }
        // Leaving the block closes the connections the app opened, so its send fails and the row
        // turns to Not sent.
        waitFor("not sent") { rows(chat.messages) == listOf("Are you there?|Not sent", "Hi") }
        // The message never reached the real server.
        assertFalse(serverDialogue("j10f-bob").contains("Are you there?"))
    }
}
