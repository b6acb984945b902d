/*
 * Backs a data-bound conversation screen with one contact. It loads the message history and the
 * contact's avatar in background coroutines and keeps dialog.messages, the list that
 * messageAdapter displays. Sending inserts the message at index 0 at once, diffs the adapter, then
 * sends and refetches. EventBus events from this contact trigger a refetch and then read marking,
 * and read receipts set dateRead on the matching message. The instance registers with EventBus in
 * init, so unregister must be called when the screen closes.
 */
package com.renvodor.dialogues.viewModels

import android.graphics.Bitmap
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import com.renvodor.BR
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.common.services.contracts.ServiceProvider
import com.renvodor.dialogues.activities.DialogActivity
import com.renvodor.dialogues.dataObjects.Dialog
import com.renvodor.dialogues.descriptors.MessageStatuses
import app.common.diff.recycler.dispatchDiff
import app.common.result.Outcome
import app.common.result.ifFailure
import app.common.result.ifSuccess
import app.common.result.onSuccessValue
import app.messages.adapter.MessageAdapter
import app.messages.model.MessageDtoWrapper
import app.messages.model.MessageReadReceipt
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DialogViewModel(
        internal val dialog: Dialog,
        applicationServices: ServiceProvider,
        internal val activity: DialogActivity) : BaseObservable() {
    private val photoService = applicationServices.photoService
    private val dialogService = applicationServices.messagingService
    private val activityLauncher = applicationServices.activityLauncher

    /**
     * The non-null assertion makes construction throw at once if the dialog has no dialogWithUser.
     */
    private val dialogWithUser = dialog.dialogWithUser!!
    /**
     * Built over dialog.messages itself, so the adapter shows whatever that list holds after each
     * diff dispatch.
     */
    val messageAdapter: MessageAdapter
    val contactName: String

    @get:Bindable
    var loading = false
        set(value) {
            field = value; notifyPropertyChanged(BR.loading)
        }

    // Declared above init, so that this initializer cannot overwrite an avatar init has loaded.
    @get:Bindable
    var avatar: Bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        set(value) {
            // Bindings observe this value under BR.photo.
            field = value; notifyPropertyChanged(BR.photo)
        }

    init {
        EventBus.getDefault().register(this)
        loading = true
        // On success, the refill and the read marking are posted to the UI thread in that order;
        // loading is cleared whether or not the fetch succeeds.
        GlobalScope.launch {
            val messagesOutcome = dialogService.getMessagesWithUser(dialog.dialogWithUser!!.guid)
            messagesOutcome.onSuccessValue {
                activity.runOnUiThread(MessageListRefreshRunnable(this@DialogViewModel, it))
                // Posted after the refill, so read marking covers the loaded messages.
                activity.runOnUiThread { markMessagesRead() }
            }
            loading = false
        }

        GlobalScope.launch {
            val avatarUrlResult = photoService.getPhoto(dialogWithUser.mainPhotoGuid)

            // A failed photo lookup is carried forward as a failure, so loadPhoto is skipped and
            // the placeholder bitmap stays.
            with(if (avatarUrlResult.isFailure) {
                Outcome.failure(avatarUrlResult.errorMessage)
            } else {
                photoService.loadPhoto(avatarUrlResult.value.url, true)
            }) {
                onSuccessValue { avatar = it }
            }
        }

        messageAdapter = MessageAdapter(dialog.messages)
        contactName = dialog.dialogWithUser!!.name
    }

    @get:Bindable
    var draft = ""
        set(value) {
            field = value; notifyPropertyChanged(BR.draft)
        }

    /**
     * Only messages from the contact still in status sent get one markAsReadAsync call each; for
     * example, two incoming messages, one sent and one read, yield a single call.
     */
    private fun markMessagesRead() {
        for (message in dialog.messages) {
            if (message.fromUserGuid == dialog.dialogWithUser!!.guid && message.status == MessageStatuses.sent) {
                dialogService.markAsReadAsync(message.guid)
            }
        }
    }

    /**
     * The read marking is posted only after the fetch coroutine has ended, so it is queued behind
     * the update that the fetch posted.
     */
    private fun refreshOnNewMessage() {
        GlobalScope.launch {
            refreshMessagesAsync().join()
            activity.runOnUiThread { markMessagesRead() }
        }
    }

    private fun refreshMessagesAsync(): Job {
        return GlobalScope.launch {
            val messagesOutcome = dialogService.getMessagesWithUser(dialog.dialogWithUser!!.guid)
            messagesOutcome.onSuccessValue {
                activity.runOnUiThread(MessagesUpdateRunnable(it, this@DialogViewModel))
            }
            loading = false
        }
    }

    fun openUserProfile() {
        activityLauncher.showUserProfile(dialogWithUser)
    }

    /**
     * Index 0 counts as the newest message, so only the newest own message keeps its status shown.
     */
    fun onSendClicked() {
        if (draft.isBlank()) {
            return
        }

        val newMessage = MessageViewModel()
        newMessage.guid = "dummy"
        newMessage.messageBody = draft
        newMessage.fromUserGuid = UserInfoHolder.INSTANCE.guid
        newMessage.toUserGuid = dialogWithUser.guid

        //dirty way to clone a string
        val toSend = String(draft.toCharArray())
        draft = ""
        newMessage.status = MessageStatuses.sending
        newMessage.showStatus = true

        val prevMessageFromMe = dialog.messages.firstOrNull { it.fromUserGuid == UserInfoHolder.INSTANCE.guid }
        prevMessageFromMe?.apply {
            showStatus = false
        }

        // The snapshot is taken before the insert, so dispatchDiff can compare the old and new
        // contents.
        val oldListCopy = dialog.messages.toList()
        dialog.messages.add(0, newMessage)
        messageAdapter.dispatchDiff(oldListCopy, dialog.messages)
        activity.scrollToTop()
        // Sends the copy made before draft was cleared; success marks the message sent and
        // refetches the list, and failure marks it failed.
        GlobalScope.launch {
            val sendOutcome = dialogService.sendMessage(toSend, dialogWithUser.guid)
            sendOutcome.ifSuccess {
                with(newMessage) {
                    status = MessageStatuses.sent
                    refreshMessagesAsync()

                }
            }
            sendOutcome.ifFailure {
                //todo: failure logic
                newMessage.status = MessageStatuses.failed
            }
        }
    }

    /**
     * Resume and swipe refresh both just refetch the list from the service.
     */
    fun onResume() {
        refreshMessagesAsync()
    }

    fun onSwipeRefresh() {
        refreshMessagesAsync()
    }

    fun unregister() {
        EventBus.getDefault().unregister(this)
    }

    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageDtoWrapper) {
        // New-message events from any sender other than this contact are ignored.
        if (dialog.dialogWithUser!!.guid != event.messageDto.fromUserGuid) {
            return
        }
        refreshOnNewMessage()
    }

    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageReadReceipt) {
        // Receipts are matched by toUserGuid, that is, messages sent to this contact; if no
        // message has the receipt's guid, nothing changes.
        if (dialog.dialogWithUser!!.guid != event.toUserGuid) {
            return
        }

        dialog.messages.firstOrNull { it.guid == event.messageGuid }
                ?.dateRead = event.dateRead
    }


    /** Runs on the UI thread, right before the adapter is told, as the adapter shows this same list. */
    internal fun replaceMessages(messages: List<MessageViewModel>) {
        // Clearing and refilling in place keeps the very list instance the adapter holds.
        dialog.messages.clear()
        dialog.messages.addAll(messages)
        dialog.messages.apply {
                // Sorting is skipped for empty and single-item lists.
                if (size > 1) {
                    sortWith(MessageDateComparator())
                }
            }.toList()
        // The first own message in sorted order gets its status shown again.
        dialog.messages.apply {
            firstOrNull { it.fromUserGuid == UserInfoHolder.INSTANCE.guid }
                    ?.apply {
                        showStatus = true
                    }
        }
    }
}
