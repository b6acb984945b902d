/*
 * A data-binding view model for a user profile screen shows name, age, user type, main photo and
 * two counters as bindable properties and fills them from background coroutines started in init.
 * Each loader writes through a setter that calls notifyPropertyChanged, so the layout updates as
 * results arrive. Click handlers reach the photo picker, type changer, found request, photo
 * viewer, dialogs, settings and sign-out through the services taken from the ServiceProvider.
 * refreshProfile re-reads the shared UserInfoHolder singleton and reloads only when it differs
 * from what is shown, while requestPending, set by the found-request lookup, gates
 * canSendFoundRequest.
 */
package com.renvodor.userProfile.viewModels

import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import androidx.fragment.app.FragmentActivity
import app.common.result.Outcome
import app.common.result.ifFailure
import app.common.result.ifSuccess
import app.common.result.onFailureMessage
import app.events.data.UserFoundRequestRepository
import app.events.request.EmptyHolder
import com.renvodor.BR
import com.renvodor.R
import com.renvodor.api.dtos.UserFoundRequestDto
import com.renvodor.api.dtos.UserPhotoDto
import com.renvodor.base.ActivityResultHandler
import com.renvodor.base.App
import com.renvodor.base.services.ApplicationInstanceService
import com.renvodor.base.user.UserInfo
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.base.user.UserTypes
import com.renvodor.common.services.ActivityNavigator
import com.renvodor.common.services.MainUiController
import com.renvodor.common.services.ServiceLocator
import com.renvodor.common.services.contracts.ServiceProvider
import com.renvodor.dialogues.dataObjects.Dialog
import com.renvodor.logon.activities.SplashScreenActivity
import com.renvodor.logon.services.AuthService
import com.renvodor.settings.activities.SettingsActivity
import com.renvodor.userProfile.activities.FullScreenPhotosHolderActivity
import com.renvodor.userProfile.activities.UserProfileEditorActivity
import com.renvodor.userProfile.services.PhotoService
import com.renvodor.userProfile.services.UserProfileService
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class UserProfileMainViewModel(userInfo: UserInfo,
                               applicationServices: ServiceProvider,
                               private val activityLauncherAndHandler: ActivityResultHandler,
                               activity: FragmentActivity) : BaseObservable() {
    private val photoService: PhotoService = applicationServices.photoService
    /**
     * The same code is passed to registerResultCallback and launchIntentForResult in choosePhoto,
     * which is how the picker's result reaches that callback.
     */
    private val pickPhotoRequestCode: Int = 121
    private val hostActivity = activity
    private val activityLauncher: ActivityNavigator = applicationServices.activityLauncher

    private val displayManager: MainUiController = applicationServices.displayManager

    private val userProfileService: UserProfileService = applicationServices.userProfileService

    private val userFoundRequestsService: UserFoundRequestRepository = applicationServices.userEventsService

    @Bindable
    var hidden: Boolean = true
        set(value) {
            field = value
            notifyPropertyChanged(BR.hidden)
        }

    /**
     * Computed once at construction by comparing guids with the signed-in user; refreshProfile
     * later swaps userInfo but does not recompute this flag.
     */
    val ownProfile: Boolean = userInfo.guid == UserInfoHolder.INSTANCE.guid

    private var userInfo: UserInfo = userInfo

    private val appInfoService: ApplicationInstanceService = applicationServices.applicationInstanceService

    private val appResources: Resources
        get() = App.INSTANCE.resources

    /**
     * Starts from the constructor's userInfo; refreshProfile overwrites it from UserInfoHolder
     * before reloading the photo.
     */
    private var mainPhotoGuid = userInfo.mainPhotoGuid

    private var photoDto: UserPhotoDto? = null

    private var dateOfBirth: Date? = userInfo.dateOfBirth

    @Bindable
    var name: String = userInfo.name
        set(value) {
            field = value
            notifyPropertyChanged(BR.name)
        }

    /**
     * The setter notifies BR.foundText rather than its own field, because only the derived text is
     * bindable.
     */
    private var foundCount: Int = 0
        set(value) {
            field = value
            notifyPropertyChanged(BR.foundText)
        }

    private var hiddenCount: Int = 0
        set(value) {
            field = value
            notifyPropertyChanged(BR.hiddenFromText)
        }

    /**
     * Joins resource strings and the count with spaces, so a hiddenCount of 3 yields the hid_from
     * text, "3", then the people text.
     */
    val hiddenFromText: String
        @Bindable
        get() = appResources.getString(R.string.hid_from) + " " + hiddenCount + " " +
                appResources.getString(R.string.people)

    val foundText: String
        @Bindable
        get() = appResources.getString(R.string.found) + " " + foundCount + " " +
                appResources.getString(R.string.people)

    /**
     * Initialised through calculateAge, which reads dateOfBirth; dateOfBirth is declared above, so
     * it is already set when this runs.
     */
    @Bindable
    var age: Int = calculateAge(dateOfBirth)
        set(value) {
            field = value
            notifyPropertyChanged(BR.age)
        }

    @Bindable
    var userType: UserTypes = userInfo.userType
        set(value) {
            field = value
            notifyPropertyChanged(BR.userType)
        }

    /**
     * An empty 300x300 bitmap acts as the placeholder until loadMainPhotoAsync succeeds, and stays
     * if it fails.
     */
    @Bindable
    var photo: Bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        set(value) {
            field = value
            notifyPropertyChanged(BR.photo)
        }

    @Bindable
    var loading: Boolean = false
        set(value) {
            field = value
            notifyPropertyChanged(BR.loading)
        }

    /**
     * Starts true, so canSendFoundRequest returns false until the lookup finishes; the setter
     * calls notifyChange on the UI thread because canSendFoundRequest has no property of its own
     * to notify.
     */
    private var requestPending: Boolean = true
        set(value) {
            field = value
            hostActivity.runOnUiThread { notifyChange() }
        }

    private var statusText: String = ""
    private var secondaryText: String = ""

    /**
     * On your own profile it returns at once and requestPending keeps its initial true. Otherwise
     * a successful lookup means a request already exists, and a failure is taken as none sent.
     */
    private fun refreshHaveISentFoundRequestToThisUser() {
        GlobalScope.launch {
            if (ownProfile) {
                return@launch
            }

            val foundRequestResult = userFoundRequestsService.getFoundRequest(userInfo.guid)
            foundRequestResult.ifFailure {
                requestPending = false
            }
            foundRequestResult.ifSuccess {
                requestPending = true
            }
        }
    }

    /**
     * Returns 18 when there is no birth date or when the computed age is negative, as with a
     * future date. If the years differ by 24, the months match and today's day is 10 while the
     * birth day is 15, the age becomes 23.
     */
    private fun calculateAge(birthDate: Date?): Int {
        val defaultAge = 18

        if (birthDate == null) {
            return defaultAge
        }

        val today = GregorianCalendar()
        val currentYear = today.get(Calendar.YEAR)
        val currentMonth = today.get(Calendar.MONTH)
        val currentDay = today.get(Calendar.DAY_OF_MONTH)
        // The calendar's current-date fields are read before its time is replaced with the birth
        // date; reading them afterwards would return the birth date's values.
        today.time = birthDate
        var age = currentYear - today.get(Calendar.YEAR)

        if (currentMonth < today.get(Calendar.MONTH) || currentMonth ==
                today.get(Calendar.MONTH) && currentDay < today.get(Calendar.DAY_OF_MONTH)) {
            age--
        }

        return if (age >= 0) age else defaultAge
    }

    /**
     * Sets loading before the photo load starts, so the spinner stays on until loadMainPhotoAsync
     * clears it.
     */
    init {
        refreshHaveISentFoundRequestToThisUser()
        loading = true
        loadMainPhotoAsync()
        populateNumberOfPeopleFoundAndHidFrom()
    }

    /**
     * Compares the four displayed fields with the signed-in user; refreshProfile uses this to skip
     * a reload when nothing changed.
     */
    private fun matchesCurrentUser(): Boolean {
        val currentUser = UserInfoHolder.INSTANCE
        return name == currentUser.name &&
                mainPhotoGuid == currentUser.mainPhotoGuid &&
                userType == currentUser.userType &&
                dateOfBirth == currentUser.dateOfBirth
    }

    /**
     * Both counts are fetched concurrently, and a failed count keeps its previous value, 0 at
     * first. hidden becomes false only after both finish, so the two counters appear together.
     */
    private fun populateNumberOfPeopleFoundAndHidFrom() {
        GlobalScope.launch {
            val found = async {
                val result = userFoundRequestsService.countFoundRequests(userInfo.guid)

                if (!result.isFailure) {
                    foundCount = result.value
                }
            }

            val hiddenFrom = async {
                val result = userFoundRequestsService.countPeopleHiddenFrom(userInfo.guid)

                if (!result.isFailure) {
                    hiddenCount = result.value
                }
            }

            found.await()
            hiddenFrom.await()
            hidden = false
        }
    }

    /**
     * If fetching the photo record fails, photoDto keeps its earlier value and loadPhoto is
     * skipped. loading is cleared on every path.
     */
    private fun loadMainPhotoAsync() {
        GlobalScope.launch {

            val photoDtoResult = photoService.getPhoto(mainPhotoGuid)

            val photoResult: Outcome<Bitmap> = if (photoDtoResult.isFailure) {
                Outcome.failure(photoDtoResult.errorMessage)
            } else {
                val dto = photoDtoResult.value
                photoDto = dto
                photoService.loadPhoto(dto.url, true)
            }

            if (!photoResult.isFailure) {
                photo = photoResult.value
            }
            loading = false

            photoResult.onFailureMessage {
                // a failed photo load leaves the placeholder bitmap
            }
        }
    }

    @Suppress("UNUSED_PARAMETER", "unused")
    fun choosePhoto() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT

        // The callback is registered before the intent launches. A null data intent ends it
        // quietly, and a successful upload stores the new guid in UserInfoHolder, so
        // refreshProfile sees a mismatch and reloads the photo.
        activityLauncherAndHandler.registerResultCallback(pickPhotoRequestCode
        ) { _, resultCode, data ->
            if (data == null) {

                return@registerResultCallback
            }
            GlobalScope.launch {
                displayManager.showProgress()
                val uploadResult = photoService.uploadPhoto(data.data)

                if (!uploadResult.isFailure) {
                    UserInfoHolder.INSTANCE.mainPhotoGuid = uploadResult.value.guid
                    refreshProfile()
                }

                displayManager.hideProgress()
            }
        }

        activityLauncherAndHandler.launchIntentForResult(intent, pickPhotoRequestCode)
    }

    @Suppress("UNUSED_PARAMETER", "unused")
    fun onChangeTypeClicked() {
        var pos = 0
        val allValidTypes = UserTypes.allValidTypes
        val listItems = ArrayList<CharSequence>()

        // pos becomes the index of the current type so the dialog opens with it preselected; each
        // type's display text is added in list order.
        for (i in allValidTypes.indices) {
            val userType = allValidTypes[i]

            if (userType.value == this.userType.value) {
                pos = i
            }

            listItems.add(userType.type)
        }

        val items = listItems.toTypedArray()
        val dialogTitle = appResources.getString(R.string.change_user_type)

        ServiceLocator.getServiceProvider().displayManager.showSingleChoiceDialog(items, pos, dialogTitle,
            "Ok") {
            // The chosen index is turned into a user type by adding one to it, so index 0 looks up
            // value 1.
            val selectedUserType = UserTypes.getUserTypeByValue(it + 1)

            if (selectedUserType == this.userType) {
                return@showSingleChoiceDialog
            }

            // The shown type and userInfo are changed before the save runs; notifyChange
            // afterwards refreshes every binding on the UI thread.
            displayManager.showProgress()
            userType = selectedUserType
            userInfo.userType = selectedUserType
            GlobalScope.launch {
                userProfileService.saveUserAndUpdateUserHolder(userInfo)
                displayManager.hideProgress()
                hostActivity.runOnUiThread { notifyChange() }
            }
        }
    }

    @Suppress("UNUSED_PARAMETER", "unused")
    fun openProfileEditor() {
        val launchProfileEditorIntent = Intent(hostActivity.baseContext, UserProfileEditorActivity::class.java)
        hostActivity.startActivity(launchProfileEditorIntent)
    }

    @Suppress("UNUSED_PARAMETER", "unused")
    fun onFoundUserYouClicked() {
        displayManager.showProgress()

        // The request names the signed-in user as creator and the viewed user as hider. On success
        // it posts an EmptyHolder event and re-runs the lookup, which sets requestPending to true.
        GlobalScope.launch {
            val foundRequest = UserFoundRequestDto()
            foundRequest.creatorGuid = UserInfoHolder.INSTANCE.guid
            foundRequest.hiderGuid = userInfo.guid

            val sendResult = userFoundRequestsService.saveFoundRequest(foundRequest)

            displayManager.hideProgress()
            sendResult.ifSuccess {
                displayManager.showToast(appResources.getString(R.string.request_sent_to_the_user))
                EventBus.getDefault().post(EmptyHolder())
                refreshHaveISentFoundRequestToThisUser()
            }
        }
    }

    @Suppress("UNUSED_PARAMETER", "unused")
    fun onMainPhotoClicked() {
        displayManager.showProgress()
        GlobalScope.launch {
            val photos = photoService.getAllUserPhotos(userInfo.guid)

            if (!photos.isFailure) {
                val dtos: List<UserPhotoDto> = photos.value
                // The photo list goes to the full-screen viewer under the key "dtos"; on failure
                // nothing opens, but progress is still hidden.
                val args = mapOf(Pair("dtos", dtos))
                activityLauncher.startActivity(FullScreenPhotosHolderActivity::class.java, args)
            }

            displayManager.hideProgress()
        }
    }

    @Suppress("UNUSED_PARAMETER", "unused")
    fun openUserDialog() {
        val dialog = Dialog()
        dialog.dialogWithUser = userInfo
        activityLauncher.showDialog(dialog)
    }

    @Suppress("UNUSED_PARAMETER", "unused")
    fun openSettings() {
        activityLauncher.startActivity(SettingsActivity::class.java)
    }

    @Suppress("UNUSED_PARAMETER", "unused")
    fun signOut() {
        val message: String = appResources.getString(R.string.sign_out_confirmation)
        displayManager.showConfirmDialog(message) {
            // Logs out and logs the user off this install before the splash screen starts. This activity
            // is then finished, so going back cannot return to this profile.
            AuthService.logOut()
            appInfoService.logOffUser()
            val intent = Intent(hostActivity, SplashScreenActivity::class.java)
            hostActivity.startActivity(intent)
            hostActivity.finish()
        }
    }

    /**
     * After a refresh, userInfo is the UserInfoHolder instance itself, so later type changes and
     * photo lookups act on the signed-in user. The photo load is started before the other fields
     * are copied.
     */
    fun refreshProfile() {
        if (this.matchesCurrentUser()) {
            return
        }

        val currentUser: UserInfo = UserInfoHolder.INSTANCE
        this.mainPhotoGuid = currentUser.mainPhotoGuid

        this.loadMainPhotoAsync()
        this.name = currentUser.name
        this.userType = currentUser.userType
        this.age = this.calculateAge(currentUser.dateOfBirth)
        this.userInfo = currentUser
    }

    /**
     * True only when viewing someone else whose type is hider or hiderAndSeeker, the signed-in
     * user is seeker or hiderAndSeeker, and no request is pending. A seeker viewing a hider with
     * no request returns true; while the lookup is still running it returns false.
     */
    fun canSendFoundRequest(): Boolean {
        return !ownProfile &&
                (userInfo.userType == UserTypes.hider || userInfo.userType == UserTypes.hiderAndSeeker) &&
                (UserInfoHolder.INSTANCE.userType == UserTypes.seeker ||
                        UserInfoHolder.INSTANCE.userType == UserTypes.hiderAndSeeker) &&
                !requestPending
    }
}
