/*
 * Keeps the dialog preview list and its adapter in step with stored data, server data and incoming
 * messages. refreshPreviewsAsync shows locally stored dialogs first, then fetches server dialogs
 * in a coroutine and applies those. Each load also updates the chat badge. applyPreviews builds
 * new row models on the calling thread and hands the swap to PreviewsUpdateRunnable on the UI
 * thread. Construction registers this object on the default EventBus, so unregister must be called
 * when it is done with, and message events are delivered on the main thread.
 */
package com.renvodor.dialogues.viewModels

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.messages.adapter.DialogPreviewAdapter
import app.messages.model.MessageDtoWrapper
import com.renvodor.R
import com.renvodor.common.converters.toMessage
import com.renvodor.common.services.ServiceLocator
import com.renvodor.common.services.contracts.ServiceProvider
import com.renvodor.dialogues.dataObjects.Dialog
import com.renvodor.dialogues.descriptors.MessageStatuses
import com.renvodor.dialogues.services.MessagingService
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DialoguesMainViewModel(
        appServices: ServiceProvider,
        private val activity: FragmentActivity) {

    private val dialoguesService: MessagingService = appServices.messagingService
    private val navigationService = appServices.displayManager

    lateinit var emptyDialoguesTextView: TextView

    /**
     * The adapter reads this same list instance.
     */
    internal val previews: MutableList<DialogPreviewViewModel> = mutableListOf<DialogPreviewViewModel>()
    val adapter = DialogPreviewAdapter(previews)

    init {
        EventBus.getDefault().register(this)
    }

    fun unregister() {
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageDtoWrapper) {
        // Only the first preview whose other user sent the message is updated. Events from senders
        // with no preview are ignored.
        previews.firstOrNull { it.user.guid ==
                event.messageDto.fromUserGuid }
                ?.updateMessage(event.messageDto.toMessage())
    }


    fun refreshPreviewsAsync(useDiff: Boolean) {
        val localDialogues = loadDialogues()

        applyPreviews(localDialogues, useDiff)

        GlobalScope.launch {
            val serverDialogues = fetchPreviewDialogues()
            // Diffing is used only when previews are already shown, so an empty list is filled
            // without a diff.
            applyPreviews(serverDialogues, previews.isNotEmpty())
        }
    }

    private fun loadDialogues(): List<Dialog> {
        return dialoguesService.getPreviewDialogs().apply {
            updateChatBadge(this)
        }
    }

    private suspend fun fetchPreviewDialogues(): List<Dialog> {
        return dialoguesService.getPreviewDialoguesFromServer().apply {
            updateChatBadge(this)
        }
    }

    private fun applyPreviews(dialogs: List<Dialog>, useDiff: Boolean) {
        // Every apply creates fresh row models, and each one starts its own photo load.
        val newPreviews = dialogs.map {
            DialogPreviewViewModel(
                    it, ServiceLocator.getServiceProvider())
        }

        activity.runOnUiThread(PreviewsUpdateRunnable(this, useDiff, newPreviews))
    }

    /**
     * Shows the chat badge if any dialog's latest message came from another user and is still sent
     * rather than read, and stops at the first such dialog. For example, if the second of three
     * dialogs matches, addBadge runs and the method returns. An empty list, or one where every
     * such message is read, removes the badge.
     */
    private fun updateChatBadge(list: List<Dialog>) {
        if (list.isNotEmpty()) {
            for (dialog in list) {
                val message = dialog.messages.firstOrNull()

                if(message != null && !message.isFromCurrentUser && message.status == MessageStatuses.sent) {
                        navigationService.addBadge(R.id.action_chat)
                    return
                }
            }
        }

        navigationService.removeBadge(R.id.action_chat)
    }
}
