/*
 * Turns one UserFoundRequest into the flags, texts and picture that a list row binds to, and tells
 * the list diff which rows match. The date, the status flags and the timestamp are fixed when the
 * object is built. The name, display text and photo are observable and start empty.
 * setUserInfoAndLoadPhoto fills them: it stores the user, sets the name, builds the text from the
 * request's direction and status, then fetches a circle-cropped photo in a coroutine. openDetails
 * hands the same user and a converted request to the display manager.
 */
package com.renvodor.userEvents.viewModels

import android.content.res.Resources
import android.graphics.Bitmap
import android.text.SpannableStringBuilder
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import app.common.diff.DiffItem
import app.common.result.Outcome
import app.common.text.appendBold
import app.events.status.FoundRequestStatus
import com.renvodor.BR
import com.renvodor.R
import com.renvodor.base.App
import com.renvodor.base.user.UserInfo
import com.renvodor.common.converters.toUserFoundRequestDto
import com.renvodor.common.services.MainUiController
import com.renvodor.common.services.contracts.ServiceProvider
import com.renvodor.userEvents.dataObjects.UserFoundRequest
import com.renvodor.userProfile.enums.Gender
import com.renvodor.userProfile.services.PhotoService
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.text.DateFormat
import java.util.Date

/**
 * Row view model for one found request. userInfo stays null until
 * setUserInfoAndLoadPhoto runs, and openDetails and the gendered texts throw
 * before then.
 */
class FoundRequestItemViewModel(val foundRequest: UserFoundRequest, appServices: ServiceProvider) : BaseObservable(), DiffItem<FoundRequestItemViewModel> {
    private var userInfo: UserInfo? = null
    private val displayManager: MainUiController = appServices.displayManager
    private val photoService: PhotoService = appServices.photoService

    /**
     * Both flags are stored once at construction, so they reflect the status at that moment.
     */
    val notInterested: Boolean = foundRequest.status == FoundRequestStatus.notInterested
    val responseNeeded: Boolean = foundRequest.status == FoundRequestStatus.awaiting && !foundRequest.wasCreatedByMe
    /**
     * Uses the answer date when there is one, otherwise the creation date; both comparators sort
     * rows by this value.
     */
    val date: Date get() = foundRequest.dateAnswered ?: foundRequest.dateCreated
    /**
     * Safe to run during construction because date only reads the constructor's foundRequest.
     * Gives the default-locale date, a space, then the short-style time.
     */
    val dateText = formatTimestamp()

    /**
     * Each setter below stores the value and then notifies data binding under its BR id, so a
     * bound row redraws when the value changes.
     */
    @get:Bindable
    var userName = ""
        set(value)  {
            field = value
            this.notifyPropertyChanged(BR.userName)
        }

    @get:Bindable
    var photo: Bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        set(value)  {
            field = value
            this.notifyPropertyChanged(BR.photo)
        }

    @get:Bindable
    var displayText = SpannableStringBuilder("")
        set(value)  {
            field = value
            this.notifyPropertyChanged(BR.displayText)
        }


    /**
     * Rows match in content when guid and status agree, so a status change redraws the row; name
     * and photo changes reach the view through their own notifications.
     */
    override fun areContentsTheSame(itemToCompare: FoundRequestItemViewModel) = itemToCompare.foundRequest.status == foundRequest.status && itemToCompare.foundRequest.guid == foundRequest.guid
    override fun areItemsTheSame(itemToCompare: FoundRequestItemViewModel) = itemToCompare.foundRequest.guid == foundRequest.guid

    private fun formatTimestamp() = DateFormat.getDateInstance().format(date) + " " + DateFormat.getTimeInstance(DateFormat.SHORT).format(date)

    /**
     * Used for requests this user created. The awaiting case puts a lead-in string before the bold
     * name and adds a second line. The other four listed statuses start with the bold name, and
     * found and canSeeComeToMe end with him or her. Any other status gives the error string.
     */
    private fun buildStatusText() = when(foundRequest.status) {
        FoundRequestStatus.awaiting ->  SpannableStringBuilder().
                append(resources.getString(R.string.you_found_user)).
                apply { appendBold(" $userName") }.
                append("\n" + resources.getString(R.string.awaiting_response))
        FoundRequestStatus.found    ->  SpannableStringBuilder().
                apply { appendBold(userName) }.
                append(" " + resources.getString(R.string.confirmed_that_you_found_user) + " " + getHimOrHer())
        FoundRequestStatus.canSeeComeToMe ->  SpannableStringBuilder().
                apply { appendBold(userName) }.
                append(" " + resources.getString(R.string.asks_you_to_come_to) + " " + getHimOrHer())
        FoundRequestStatus.cannotSee ->  SpannableStringBuilder().
                apply { appendBold(userName) }.
                append(" " + resources.getString(R.string.cannot_see_you))
        FoundRequestStatus.notInterested ->  SpannableStringBuilder().
                apply { appendBold(userName) }.
                append(" " + resources.getString(R.string.can_see_you_but_not_interested))

        else -> SpannableStringBuilder().append(resources.getString(R.string.an_error_occurred))
    }

    /**
     * Used for requests someone else created. Only awaiting asks for a reply; any other status
     * shows the sent confirmation.
     */
    private fun buildResponseText() =
        if(foundRequest.status == FoundRequestStatus.awaiting)
            SpannableStringBuilder().apply { appendBold(userName) }.append(" " + resources.getString(R.string.user_found_you) + "\n" + resources.getString(R.string.response_needed))
        else SpannableStringBuilder().append(resources.getString(R.string.response_sent_successfully))

    private fun buildDisplayText() = if(foundRequest.wasCreatedByMe) buildStatusText() else buildResponseText()

    private val resources: Resources get() = App.INSTANCE.resources

    /**
     * Any gender other than Male yields the her string.
     */
    private fun getHimOrHer() = if(userInfo!!.gender == Gender.Male) resources.getString(R.string.him) else resources.getString(R.string.her)

    /**
     * The order matters: userInfo and userName must be set before buildDisplayText, because the
     * builders read both.
     */
    fun setUserInfoAndLoadPhoto(userInfo: UserInfo) {
        this.userInfo = userInfo
        userName = userInfo.name
        displayText = buildDisplayText()

        // Either failure, in the photo lookup or in the load, leaves the current photo unchanged.
        GlobalScope.launch {
            val getPhotoResult = photoService.getPhoto(userInfo.mainPhotoGuid)
            val photoResult =
                if(getPhotoResult.isFailure)
                    Outcome.failure(getPhotoResult.errorMessage)
                else
                    photoService.loadPhoto(getPhotoResult.value.url, applyCircleCropTransform = true)
            if(!photoResult.isFailure)
                photo = photoResult.value

        }
    }

    fun openDetails() {
        val userInfoLocal = userInfo!!
        val foundRequestDto = foundRequest.toUserFoundRequestDto()
        displayManager.showFragment(101, mapOf("userInfo" to userInfoLocal, "eventDetailsDto" to foundRequestDto))
    }
}
