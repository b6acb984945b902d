/*
 * Adds chat helpers on top of AppTest: server-side send and read on behalf of any user id, tab and
 * screen navigation on the main activity, and the row texts of a list. The helpers take the
 * signed-in user's id from the holder, so they work only after signIn.
 */
package com.renvodor.dialogues

import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ChatDialogBinding
import com.renvodor.AppTest
import com.renvodor.R
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.dialogues.activities.DialogActivity
import com.renvodor.mainHolder.activities.MainFragmentHolderActivity
import com.renvodor.rowsOf
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/** The chat tab and the chat screen as the signed-in user sees them, the other people acting through the server. */
abstract class ChatAppTest : AppTest() {

    val me: String get() = UserInfoHolder.INSTANCE.guid

    /** [from] sends [text] to [to], as [from]'s own app would; returns the stored message (JSON). */
    fun send(from: String, to: String, text: String): String {
        // The text goes into the JSON unescaped, so it must contain no quotes or backslashes.
        val (code, body) = api("POST", "dialogues/send", """{"FromUserGuid":"$from","ToUserGuid":"$to","MessageBody":"$text"}""", from)
        // The body is used as the failure message, so a failed assertion shows what the server
        // answered.
        assertEquals(body, 200, code)
        Thread.sleep(2) // the next message gets a later DateCreated (milliseconds)
        return body
    }

    /** [reader] reads the message (JSON) on their own device; returns it with its DateRead. */
    fun read(message: String, reader: String): String =
        api("PATCH", "dialogues/messages/${JSONObject(message).getString("Guid")}", "\"\"", reader).second

    /**
     * The raw JSON of the dialogue between the signed-in user and the other id.
     */
    fun serverDialogue(other: String): String = api("GET", "dialogues/$me?d=$other", guid = me).second

    /** Taps the chat tab (again); returns its list. */
    fun MainFragmentHolderActivity.openChatTab(): RecyclerView {
        // If the chat tab is already showing, switching to the profile tab first and waiting for
        // the list to go makes the next tap build a fresh list that loads again.
        if (findViewById<View>(R.id.recyclerViewAllDialogues) != null) {
            findViewById<View>(R.id.action_profile).performClick()
            waitFor("the profile tab") { findViewById<View>(R.id.recyclerViewAllDialogues) == null }
        }
        findViewById<View>(R.id.action_chat).performClick()
        waitFor("the chat tab") { findViewById<View>(R.id.recyclerViewAllDialogues) != null }
        return findViewById(R.id.recyclerViewAllDialogues)
    }

    /** Taps the top dialogue of the chat tab's [list] and opens the chat screen it starts. */
    fun MainFragmentHolderActivity.openChat(list: RecyclerView): DialogActivity = openChatScreen(list).get()

    /** As [openChat], keeping the screen's controller to pause and resume it as Android does. */
    fun MainFragmentHolderActivity.openChatScreen(list: RecyclerView): ActivityController<DialogActivity> {
        // Row 0 is the first attached child, which is the top dialogue while the list is scrolled
        // to the top.
        waitFor("the dialogue") { list.childCount > 0 }
        list.getChildAt(0).performClick()
        // The chat screen is started by this activity, so the intent is in this activity's own
        // queue.
        return Robolectric.buildActivity(DialogActivity::class.java, shadowOf(this).nextStartedActivity).setup()
    }

    /**
     * The first child of the content frame is the root the screen's layout was bound on; the !!
     * fails if the layout was set without data binding.
     */
    val DialogActivity.binding: ChatDialogBinding
        get() = DataBindingUtil.getBinding(findViewById<ViewGroup>(android.R.id.content).getChildAt(0))!!

    fun DialogActivity.type(text: String) {
        binding.messageInput.setText(text)
        binding.sendButton.performClick()
    }

    /** The visible texts of each row of [list], in adapter order (newest first in the chat). */
    fun rows(list: RecyclerView): List<String> = rowsOf(list).map { visibleTexts(it).joinToString("|") }
}
