/*
 * Keeps the chat and events tab badges on the main screen up to date. On construction it registers
 * with the default EventBus and starts two background coroutines that check unread dialogs and
 * unanswered requests. After that, each incoming message or request event adds a badge on the main
 * thread. unregister must be called when the owning screen is destroyed, or the bus keeps a
 * reference to this object.
 */
package com.renvodor.mainHolder.viewModels

import app.common.SafeRunner
import app.events.data.UserFoundRequestRepository
import app.events.request.RequestGuidHolder
import app.messages.model.MessageDtoWrapper
import com.renvodor.R
import com.renvodor.common.services.MainUiController
import com.renvodor.common.services.contracts.ServiceProvider
import com.renvodor.dialogues.services.MessagingService
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainHolderViewModel(appServices: ServiceProvider) {

    private val navigator: MainUiController = appServices.displayManager
    private val dialogService: MessagingService = appServices.messagingService
    private val repository: UserFoundRequestRepository = appServices.userEventsService

    /**
     * Any MessageDtoWrapper posted on the default bus badges the chat tab, whatever its content.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageDto: MessageDtoWrapper) {
        navigator.addBadge(R.id.action_chat)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(requestGuidHolder: RequestGuidHolder) {
        navigator.addBadge(R.id.action_events)
    }

    init {
        // Registration happens in init, so each instance needs exactly one matching unregister
        // call.
        EventBus.getDefault().register(this)

        // The chat and events counts are fetched in parallel, once at startup, to set the initial
        // badges on the UI thread.
        GlobalScope.launch {
            val unreadDialogsCountOutcome = dialogService.getUnreadCount()
            // A badge is added only for a successful count above zero: 3 unread dialogs badges
            // chat, while 0 or a failure leaves the badge alone. The badge is set through the main
            // thread because GlobalScope.launch runs on a background dispatcher.
            if (!unreadDialogsCountOutcome.isFailure &&
                unreadDialogsCountOutcome.value > 0
            ) {
                SafeRunner.runOnMainThread { navigator.addBadge(R.id.action_chat) }
            }
        }

        GlobalScope.launch {
            val allEventsCountOutcome = repository.countUnansweredRequests()
            // The same rule applies to unanswered requests on the events tab.
            if (!allEventsCountOutcome.isFailure &&
                allEventsCountOutcome.value > 0
            ) {
                SafeRunner.runOnMainThread { navigator.addBadge(R.id.action_events) }
            }
        }
    }


    fun unregister() {
        EventBus.getDefault().unregister(this)
    }
}
