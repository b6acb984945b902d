/*
 * Shows the current user's found requests: cached results appear at once, then a coroutine
 * replaces them with the server's list. EventBus messages either reload the whole list or refresh
 * one row in place. Every successful load also sets or clears the badge on the events action. The
 * constructor shows progress and registers with EventBus, so refreshEvents must run to hide the
 * spinner, and unregister must be called to drop the subscription.
 */
package com.renvodor.userEvents.viewModels

import android.app.Activity
import androidx.databinding.BaseObservable
import app.common.result.Outcome
import app.events.adapter.UserEventsAdapter
import app.events.request.EmptyHolder
import app.events.request.RequestGuid
import app.events.request.RequestGuidHolder
import com.renvodor.BR
import com.renvodor.R
import com.renvodor.base.user.UserInfo
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.common.services.MainUiController
import com.renvodor.common.services.contracts.ServiceProvider
import com.renvodor.userEvents.dataObjects.UserFoundRequest
import com.renvodor.userEvents.fragments.EventsCoroutineScope
import com.renvodor.userEvents.viewModelCreators.FoundRequestItemViewModelCreator
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FoundRequestsViewModel(
    private val appServices: ServiceProvider,
    private val activity: Activity,
    private val foundRequestItemViewModelCreator: FoundRequestItemViewModelCreator,
    private val eventsCoroutineScope: EventsCoroutineScope
) : BaseObservable() {

    private val foundRequestsRepository = appServices.userFoundRequestCachingService
    /**
     * Replaced wholesale on each successful load and read only by isEmpty. Single-row updates do
     * not touch it.
     */
    private var foundRequests = mutableListOf<FoundRequestItemViewModel>()
    /**
     * This same instance is given to the adapter, so it must be changed in place, never
     * reassigned, and only on the UI thread.
     */
    internal val items = mutableListOf<FoundRequestItemViewModel>()
    private val displayManager: MainUiController = appServices.displayManager
    val adapter: UserEventsAdapter

    /**
     * Progress is hidden only at the end of refreshEvents' coroutine.
     */
    init {
        displayManager.showProgress()
        EventBus.getDefault().register(this)
        adapter = UserEventsAdapter(items)
    }

    private fun fetchRequests(): Outcome<List<Pair<UserFoundRequest, UserInfo>>> {
        val outcome = foundRequestsRepository.loadUserFoundRequests()
        if (!outcome.isFailure) {
            updateEventsBadge(outcome.value.map { it.first })
        }
        return outcome
    }

    /**
     * If the cache holds three requests and the server returns two, the list first shows three
     * rows, then two. If the server call fails, the cached rows stay and progress is still hidden.
     */
    fun refreshEvents() {

        val getStoredOutcome = fetchRequests()

        if (!getStoredOutcome.isFailure) {
            // Cached entries carry their user info in the pair's second element; server entries
            // are built by the creator instead.
            val lastResult = getStoredOutcome.value.map {
                val item = FoundRequestItemViewModel(it.first, appServices)
                item.setUserInfoAndLoadPhoto(it.second)
                item
            }
            foundRequests = lastResult.toMutableList()
            showItems(lastResult)
        }

        eventsCoroutineScope.launch {
            val getServerOutcome = getEventsFromServer()
            if (!getServerOutcome.isFailure) {
                val result =
                    foundRequestItemViewModelCreator.createMultiple(getServerOutcome.value)

                foundRequests = result.toMutableList()
                showItems(result)
            }

            displayManager.hideProgress()
            // Tells bindings watching the empty property to read it again, now that foundRequests
            // may have changed.
            notifyPropertyChanged(BR.empty)
        }

    }

    fun unregister() {
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RequestGuid) {
        // Runs on the main thread, so this check reads items safely. Events for requests not on
        // screen are ignored.
        if (items.none { it.foundRequest.guid == event.requestGuid }) return

        eventsCoroutineScope.launch {
            val getServerOutcome = appServices.userEventsService.findFoundRequest(
                    UserInfoHolder.INSTANCE.guid,
                    event.requestGuid
            )
            if (!getServerOutcome.isFailure) {
                val updatedRequest = getServerOutcome.value
                val itemViewModel = foundRequestItemViewModelCreator.create(updatedRequest)
                // Items are only changed on the UI thread, so the result is handed back there.
                activity.runOnUiThread {
                    val index = items.indexOfFirst { it.foundRequest.guid == event.requestGuid }

                    // Both the index and this copy are taken on the UI thread, right before the
                    // runnable changes items, so a refresh that ran meanwhile cannot make them
                    // stale. A request that such a refresh dropped is not put back.
                    val list = items.toMutableList()
                    // An index of -1 means the row is gone, so nothing is changed.
                    if (index >= 0) SetItemAndSortRunnable(
                        itemViewModel,
                        index,
                        list,
                        this@FoundRequestsViewModel
                    ).run()
                }
            }
        }
    }

    /**
     * True when the last successful load returned no requests, or before any load has succeeded.
     */
    fun isEmpty(): Boolean {
        return !foundRequests.any()
    }

    /**
     * The parameter shadows the items field; the runnable receives the new list.
     */
    private fun showItems(items: List<FoundRequestItemViewModel>) {
        activity.runOnUiThread(ReplaceAndSortRunnable(this, items))
    }

    private suspend fun getEventsFromServer(): Outcome<List<UserFoundRequest>> {
        val result = appServices.userEventsService.listFoundRequests(UserInfoHolder.INSTANCE.guid)

        if (!result.isFailure) {
            updateEventsBadge(result.value)
        }

        return result
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RequestGuidHolder) {
        // Each of these events starts a full reload with a new server call.
        refreshEvents()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EmptyHolder) {
        refreshEvents()
    }

    private fun updateEventsBadge(foundRequests: List<UserFoundRequest>) {
        if (foundRequests.any { !it.wasCreatedByMe && it.dateAnswered == null }) {
            displayManager.addBadge(R.id.action_events)
        } else {
            displayManager.removeBadge(R.id.action_events)
        }
    }
}
