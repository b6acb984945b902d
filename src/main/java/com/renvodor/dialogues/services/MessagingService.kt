/*
 * Builds and sorts conversation previews from two sources and forwards message calls to the
 * data-access layer. getPreviewDialogs reads the local cache. getPreviewDialoguesFromServer turns
 * each preview message into a one-message Dialog, resolves the other user, stores every resulting
 * dialog in the cache and orders them newest first.
 */
package com.renvodor.dialogues.services

import app.cache.DialogCache
import app.common.result.Outcome
import com.renvodor.api.dataAccess.DialogDataAccess
import com.renvodor.api.dtos.MessageDto
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.dialogues.dataObjects.Dialog
import com.renvodor.dialogues.viewModels.MessageViewModel
import com.renvodor.userProfile.services.UserProfileService
import kotlinx.coroutines.Deferred
import okhttp3.Response

class MessagingService(private val dialogDataAccess: DialogDataAccess,
                       private val dialogPreviewCachingService: DialogCache,
                       private val userProfileService: UserProfileService
) {

    suspend fun sendMessage(messageBody: String, toUserGuid: String): Outcome<MessageViewModel> {
        val messageModel = MessageDto()

        messageModel.toUserGuid = toUserGuid
        // The sender is always the signed-in user from UserInfoHolder.
        messageModel.fromUserGuid = UserInfoHolder.INSTANCE.guid
        messageModel.messageBody = messageBody

        return dialogDataAccess.sendMessage(messageModel)
    }

    private suspend fun fetchMessages(): Outcome<List<MessageViewModel>> {
        return dialogDataAccess.getPreviewMessages()
    }

    suspend fun getUnreadCount(): Outcome<Int> {
        return dialogDataAccess.getUnreadMessagesNumber()
    }

    fun getPreviewDialogs(): List<Dialog> {

        val dialogsFromFile = dialogPreviewCachingService.loadDialogs()
        // A failed cache read yields an empty list instead of an error.
        return (if (dialogsFromFile.isFailure) ArrayList() else dialogsFromFile.value)
                .sortDialogs()
    }

    suspend fun getPreviewDialoguesFromServer(): List<Dialog> {

        val getMessagesResult = fetchMessages()
        if(getMessagesResult.isFailure) return ArrayList()

        val messages = getMessagesResult.value
        val myGuid = UserInfoHolder.INSTANCE.guid

        // A message both from and to the current user lands in both lists and yields two dialogs;
        // a message matching neither is dropped.
        val sentMessages = messages.filter { it.fromUserGuid == myGuid }
        val receivedMessages = messages.filter { it.toUserGuid == myGuid }

        val dialogs = ArrayList<Dialog>()

        // Collect sent and received messages

        for (message in sentMessages) {
            // this message is sent from me, so the other side is message receiver
            val user = userProfileService.getUser(message.toUserGuid, true)
            // If the other user cannot be resolved, the message is skipped and gets no dialog.
            if(user.isFailure) continue

            val dialog = Dialog()
            dialog.messages.add(message)
            dialog.dialogWithUser = user.value
            dialogs.add(dialog)
        }

        for (message in receivedMessages) {
            // this message is received from the other side, so from user is message writer
            val user = userProfileService.getUser(message.fromUserGuid, true)
            if(user.isFailure) continue

            val dialog = Dialog()
            dialog.messages.add(message)
            dialog.dialogWithUser = user.value
            dialogs.add(dialog)
        }

        // Every dialog is cached before sorting, so the cache receives them in sent-then-received
        // order.
        for (dialog in dialogs) {
           dialogPreviewCachingService.saveDialog(dialog)
        }

        // Each dialog holds one message, so a dialog whose message was created later comes before
        // one whose message was created earlier.
        dialogs.sortDialogs()

        return dialogs
    }

    suspend fun getMessagesWithUser(userGuid: String) : Outcome<List<MessageViewModel>> {

        return dialogDataAccess.getMessagesWithUser(userGuid)
    }

    /**
     * Not suspending: the caller receives the Deferred and decides when to await it.
     */
    fun markAsReadAsync(messageGuid: String): Deferred<Response> = dialogDataAccess.markAsRead(messageGuid)

    /**
     * Sorts dialogs in place by the date of last message (most recent go first).
     */
    private fun MutableList<Dialog>.sortDialogs() : List<Dialog> {

        if (this.size > 1) {
            // DialogRecencyComparator reads each dialog's last message, so every dialog sorted
            // here must have at least one.
            this.sortWith(DialogRecencyComparator())
        }

        return this
    }
}
