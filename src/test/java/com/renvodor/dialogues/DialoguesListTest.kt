/*
 * Tests the chat tab's list. Each row shows the other person's photo, name and newest message, and
 * rows are ordered by newest message. The tab's badge shows while a newest message is received and
 * unread. The list falls back to cached previews when the server hangs.
 */
package com.renvodor.dialogues

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.renvodor.R
import com.renvodor.badge
import com.renvodor.bitmapOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

/** J9: the chat tab's list of dialogues. */
class DialoguesListTest : ChatAppTest() {

    @Test
    fun chatTabListsTheDialogueWithPhotoAndBadgeAndOpensTheChat() {
        registerOtherUser("j9-bob", "Bob")
        uploadPhoto("j9-bob", 64, 40)
        val main = signIn("AnnJ9")
        send("j9-bob", me, "Hi Ann")

        val list = main.openChatTab()
        waitFor("Bob's dialogue with his photo") {
            // A row reads name|newest message; a width of 40 from the 64 by 40 upload shows the
            // crop.
            rows(list) == listOf("Bob|Hi Ann") && bitmapOf((list.getChildAt(0) as ViewGroup).getChildAt(0) as ImageView)?.width == 40
        }
        assertEquals(40, bitmapOf((list.getChildAt(0) as ViewGroup).getChildAt(0) as ImageView)!!.height) // circle crop
        // The badge is there because the newest message in the dialogue is received and unread.
        assertNotNull(main.badge(R.id.action_chat))

        val chat = main.openChat(list)
        waitFor("the chat with Bob") { visibleTexts(chat.binding.headerLayout) == listOf("Bob") && chat.findViewById<RecyclerView>(R.id.rv_messages_container).childCount == 1 }
    }

    @Test
    fun newestDialogueFirstAndBadgeWhileItsNewestMessageIsReceivedAndUnread() {
        registerOtherUser("j9r-bob", "Bob")
        registerOtherUser("j9r-cid", "Cid")
        val main = signIn("AnnJ9r")
        var list = main.openChatTab()
        // Re-reads the empty text's visibility each time it is called.
        val empty = { main.findViewById<View>(R.id.textViewEmptyDialogues).visibility }
        waitFor("the empty text") { empty() == View.VISIBLE && list.childCount == 0 }

        send(me, "j9r-cid", "Hey Cid")
        // Read under the signed-in user's own id, as on another device, so no badge should follow.
        read(send("j9r-bob", me, "Hi"), me) // read on Ann's other device
        list = main.openChatTab()
        waitFor("both dialogues, Bob's first") { rows(list) == listOf("Bob|Hi", "Cid|Hey Cid") }
        assertEquals(View.GONE, empty())
        // Each dialogue's newest message is either an own message or already read, so there is no
        // badge.
        assertNull(main.badge(R.id.action_chat))

        val unread = send("j9r-cid", me, "Hi Ann")
        list = main.openChatTab()
        // The new unread message moves its dialogue to the top and brings the badge back.
        waitFor("Cid's dialogue first, with the badge") { rows(list) == listOf("Cid|Hi Ann", "Bob|Hi") && main.badge(R.id.action_chat) != null }

        read(unread, me)
        list = main.openChatTab()
        waitFor("the badge gone") { main.badge(R.id.action_chat) == null }

        whileServerHangs {
            list = main.openChatTab()
            // With the server hanging, the tab still shows the last previews it loaded.
            waitFor("the cached previews") { rows(list) == listOf("Cid|Hi Ann", "Bob|Hi") }
        }

        list = main.openChatTab()
        waitFor("the dialogues") { rows(list) == listOf("Cid|Hi Ann", "Bob|Hi") }
        push("messageDto", send("j9r-bob", me, "Again"))
        // The pushed message updates the row in place without moving it up.
        waitFor("Bob's row updated") { rows(list) == listOf("Cid|Hi Ann", "Bob|Again") }

        registerOtherUser("j9r-dan", "Dan")
        send("j9r-dan", me, "Hello")
        mainScreen.pause().resume() // back from another screen: the previews refresh
        // The count is taken right after resume, while the refresh runs in the background.
        val told = list.adapter!!.itemCount
        Thread.sleep(500) // the server's previews arrive while the main thread is busy
        // Still equal after 500 ms, so the adapter gains new rows only when the main thread runs,
        // not from the background thread.
        assertEquals("rows the list was not told of", told, list.adapter!!.itemCount)
        waitFor("Dan's dialogue") { list.adapter!!.itemCount == 3 }
        // The new row is inserted at position 0, which may be above the visible rows.
        list.scrollToPosition(0)
        // After the refresh, the order follows the newest message: the new dialogue first, then
        // the one that got the pushed message.
        waitFor("Dan's dialogue first") { rows(list) == listOf("Dan|Hello", "Bob|Again", "Cid|Hi Ann") }
    }
}
