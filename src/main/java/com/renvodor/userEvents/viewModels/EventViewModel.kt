/*
 * Drives the screen for one found request between the current user and another user, through data
 * binding. The status text, detail text and flags are computed once, while the object is
 * constructed, from whether the request was created by me and from its current status. The other
 * user's photo is loaded in a background coroutine for the view, and loaded again for the map once
 * setMapDecorator supplies a ClusterMapManager. Every status action goes through
 * updateStatusAsync, which on success shows a toast, posts the request guid on the EventBus and
 * navigates back.
 */
package com.renvodor.userEvents.viewModels

import android.content.res.Resources
import androidx.databinding.BaseObservable
import app.common.createPlaceholderBitmap
import app.common.result.Outcome
import app.events.request.RequestGuid
import app.events.status.FoundRequestStatus
import app.map.cluster.ClusterMapManager
import com.renvodor.BR
import com.renvodor.R
import com.renvodor.base.App
import com.renvodor.base.user.UserInfo
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.common.services.ActivityNavigator
import com.renvodor.common.services.contracts.ServiceProvider
import com.renvodor.dialogues.dataObjects.Dialog
import com.renvodor.userEvents.dataObjects.UserFoundRequest
import com.renvodor.userProfile.enums.Gender
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * ViewModel exposes the data that needs to be presented by the view and the functions that
 * can be called by the view.
 * Property bindings are notified through data binding when the data changes.
 */
class EventViewModel(private val foundRequest: UserFoundRequest, private val userInfo: UserInfo,
    // Provides access to app services
    private val appServices: ServiceProvider,

): BaseObservable() {
    /**
     * Read once at construction; startChat uses this field, while the other navigation methods
     * read appServices.activityLauncher each time.
     */
    private val activityLauncher: ActivityNavigator = appServices.activityLauncher
    /**
     * Assigned only by setMapDecorator, and read only after that assignment; reading it earlier
     * would throw UninitializedPropertyAccessException.
     */
    private lateinit var mapDecorator: ClusterMapManager

    /**
     * Starts as a placeholder and is replaced only when both photo calls succeed; the setter
     * notifies the binding so the view redraws. Declared above init, so that this initializer
     * cannot overwrite a photo that init has already loaded.
     */
    var mainPhoto = createPlaceholderBitmap()
        set(value) {
            field = value
            // Raises the BR.mainPhoto change so a bound view refreshes its image.
            notifyPropertyChanged(BR.mainPhoto)
        }

    init {
        // Loads the photo in two steps: getPhoto resolves the guid to a record with a url, then
        // loadPhoto turns that url into a bitmap.
        GlobalScope.launch {
            val userPhotoOutcome = appServices.photoService.getPhoto(userInfo.mainPhotoGuid)
            // A failed lookup becomes a failure carrying the same message, so loadPhoto is skipped
            // and both failures reach the check below in one form.
            val bitmapOutcome = if (userPhotoOutcome.isFailure) {
                Outcome.failure(userPhotoOutcome.errorMessage)
            } else {
                appServices.photoService.loadPhoto(userPhotoOutcome.value.url, true)
            }
            // On any failure mainPhoto keeps its placeholder and nothing is reported.
            if (!bitmapOutcome.isFailure) {
                mainPhoto = bitmapOutcome.value
            }
        }
    }

    /**
     * Both flags are false for my own requests; for someone else's request exactly one is true,
     * e.g. status awaiting gives awaitingResponse true and responseAllowed false.
     */
    val awaitingResponse = !foundRequest.wasCreatedByMe && foundRequest.status == FoundRequestStatus.awaiting
    val responseAllowed = !foundRequest.wasCreatedByMe && foundRequest.status != FoundRequestStatus.awaiting
    val userName = userInfo.name
    private val resources: Resources get() = App.INSTANCE.resources
    /**
     * Property initializers run in order, so these strings must stay above detailText, whose
     * builder formats them.
     */
    val foundMeText: String = resources.getString(R.string.user_found_me)
    val canSeeComeToMeText: String = resources.getString(R.string.can_see_user_come_to_me)
    val cannotSeeText: String = resources.getString(R.string.cannot_see_user)
    val notInterestedText: String = resources.getString(R.string.can_see_not_interested)
    /**
     * Needs userName above it to be set first; e.g. my request with status cannotSee gives the
     * name, a space, then the cannot_see_you text.
     */
    val statusText = buildStatusText()
    val detailText: String = if (responseAllowed) buildFormattedStatusText() else ""
    val confirmed = foundRequest.status == FoundRequestStatus.found

    /**
     * Expects mapDecorator to be set; only setMapDecorator calls this, right after assigning it.
     * It adds two markers keyed by creator and hider guids, then fetches the photo by the same
     * two-step chain and sets it on the marker keyed by userInfo.guid.
     */
    private fun populateMapWithMarkersAndZoom() {
        mapDecorator.addMarker(foundRequest.creatorLocation, foundRequest.creatorGuid)
        mapDecorator.addMarker(foundRequest.hiderLocation, foundRequest.hiderGuid)
        mapDecorator.zoomToMarkers(40)
        GlobalScope.launch {
            val userPhotoOutcome = appServices.photoService.getPhoto(userInfo.mainPhotoGuid)
            val bitmapOutcome = if (userPhotoOutcome.isFailure) {
                Outcome.failure(userPhotoOutcome.errorMessage)
            } else {
                appServices.photoService.loadPhoto(userPhotoOutcome.value.url, true)
            }
            if (!bitmapOutcome.isFailure) {
                mapDecorator.setMarkerIcon(userInfo.guid, bitmapOutcome.value)
            }
        }
    }

    /**
     * For the receiving side, every status other than awaiting yields the same "response sent
     * successfully" text.
     */
    private fun buildResponderStatusText(): String {
        return if (foundRequest.status == FoundRequestStatus.awaiting) {
            userName + " " + resources.getString(R.string.user_found_you) + "\n" +
                    resources.getString(R.string.awaiting_response)
        } else {
            resources.getString(R.string.response_sent_successfully)
        }
    }

    /**
     * Statuses without a branch here fall to the generic error text.
     */
    private fun buildCreatorStatusText(): String {
        return when (foundRequest.status) {
            FoundRequestStatus.awaiting -> {
                resources.getString(R.string.you_found_user) + " " + userName + "\n" +
                        resources.getString(R.string.awaiting_response)
            }
            FoundRequestStatus.found -> {
                userName + " " + resources.getString(R.string.confirmed_that_you_found_user) + " " + getGenderPronoun()
            }
            FoundRequestStatus.canSeeComeToMe -> {
                userName + " " + resources.getString(R.string.asks_you_to_come_to) + " " + getGenderPronoun()
            }
            FoundRequestStatus.cannotSee -> {
                userName + " " + resources.getString(R.string.cannot_see_you)
            }
            FoundRequestStatus.notInterested -> {
                userName + " " + resources.getString(R.string.can_see_you_but_not_interested)
            }
            else -> {
                resources.getString(R.string.an_error_occurred)
            }
        }
    }

    private fun buildStatusText(): String {
        return if (foundRequest.wasCreatedByMe) {
            buildCreatorStatusText()
        } else {
            buildResponderStatusText()
        }
    }

    /**
     * Each action passes the status's Int code, which updateStatusAsync sends to the service.
     */
    fun askUserToCome() {
        updateStatusAsync(FoundRequestStatus.canSeeComeToMe.status)
    }

    fun markNotInterested() {
        updateStatusAsync(FoundRequestStatus.notInterested.status)
    }

    fun markCannotSee() {
        updateStatusAsync(FoundRequestStatus.cannotSee.status)
    }

    /**
     * Must be called before anything uses mapDecorator; it stores the manager, then fills the map
     * at once.
     */
    fun setMapDecorator(mapDecorator: ClusterMapManager) {
        this.mapDecorator = mapDecorator
        populateMapWithMarkersAndZoom()
    }

    /**
     * Any gender other than Male, including an unset one, yields the "her" text.
     */
    private fun getGenderPronoun(): String {
        return if (userInfo.gender == Gender.Male) {
            resources.getString(R.string.him)
        } else {
            resources.getString(R.string.her)
        }
    }

    fun closeScreen() {
        appServices.activityLauncher.goBack()
    }

    fun startChat() {
        activityLauncher.showDialog(Dialog().apply { dialogWithUser = userInfo })
    }

    fun viewUserProfile() {
        appServices.activityLauncher.showUserProfile(userInfo)
    }

    /**
     * Each string is a format pattern with the user's name as its argument; e.g. status found
     * gives foundMeText filled with userName.
     */
    private fun buildFormattedStatusText(): String {
        return when (foundRequest.status) {
            FoundRequestStatus.found -> {
                String.format(foundMeText, userName)
            }
            FoundRequestStatus.canSeeComeToMe -> {
                String.format(canSeeComeToMeText, userName)
            }
            FoundRequestStatus.cannotSee -> {
                String.format(cannotSeeText, userName)
            }
            FoundRequestStatus.notInterested -> {
                String.format(notInterestedText, userName)
            }
            else -> {
                resources.getString(R.string.an_error_occurred)
            }
        }
    }

    fun confirmFound() {
        updateStatusAsync(FoundRequestStatus.found.status)
    }

    /**
     * Sends the current user's guid, the request guid and the new code; all three success steps
     * are skipped when the outcome is a failure, so the screen stays open.
     */
    private fun updateStatusAsync(newStatus: Int) {
        GlobalScope.launch {
            val outcome = appServices.userEventsService.updateFoundRequestStatus(UserInfoHolder.INSTANCE.guid,
                foundRequest.guid, newStatus)
            if (!outcome.isFailure) {
                appServices.displayManager.showToast(resources.getString(R.string.response_sent))
                // Posts a RequestGuid for this request so that EventBus subscribers learn which
                // request changed.
                EventBus.getDefault().post(RequestGuid(foundRequest.guid))
                appServices.activityLauncher.goBack()
            }
        }
    }
}
