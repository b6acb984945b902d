/*
 * Backs the binding for one photo shown full screen: it loads the photo's bitmap on creation and
 * handles deleting the photo or making it the user's main photo. The background load in init
 * drives isLoading and bitmap, and each setter notifies the binding. Delete work is handed to a
 * confirm dialog, then posts PhotoDeletedEvent and, for the main photo, refreshes UserInfoHolder.
 * Making a photo main edits the shared UserInfoHolder.INSTANCE and saves it through
 * UserProfileService.
 */
package com.renvodor.userProfile.viewModels

import android.content.res.Resources
import android.graphics.Bitmap
import androidx.databinding.BaseObservable
import app.common.result.OperationResult
import app.common.result.ifFailure
import app.common.result.onFailureMessage
import app.userprofile.events.PhotoDeletedEvent
import app.userprofile.events.PhotoEvents
import com.renvodor.BR
import com.renvodor.R
import com.renvodor.api.dtos.UserPhotoDto
import com.renvodor.base.App
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.common.services.MainUiController
import com.renvodor.common.services.ServiceLocator
import com.renvodor.common.services.contracts.ServiceProvider
import com.renvodor.userProfile.services.PhotoService
import com.renvodor.userProfile.services.UserProfileService
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class FullScreenPhotoViewModel(
    private val photoDto: UserPhotoDto,
    private val photoService: PhotoService,
    private val userProfileService: UserProfileService,
    applicationServices: ServiceProvider) : BaseObservable() {

    /**
     * Fetched from App.INSTANCE on every access rather than stored.
     */
    private val resources: Resources get() = App.INSTANCE.resources

    private val dialogService: MainUiController = applicationServices.displayManager
    /**
     * Computed once at construction, so later changes to the holder's main photo do not update it;
     * onDeleteClicked branches on this value.
     */
    val isMainPhoto = photoDto.guid == UserInfoHolder.INSTANCE.mainPhotoGuid
    val isOwnPhoto = photoDto.userGuid == UserInfoHolder.INSTANCE.guid

    /**
     * Blank 300x300 ARGB placeholder shown until a successful load replaces it; after a failed
     * load it stays.
     */
    var bitmap: Bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        set(value) {
            field = value
            // notifies the binding of the bitmap change
            notifyPropertyChanged(BR.bitmap)
        }

    var isLoading = false
        set(value) {
            field = value
            // notifies the binding of the loading state change
            notifyPropertyChanged(BR.loading)
        }

    init {
        // Set before launching so the binding shows loading at once. It is cleared once the load
        // ends, whatever its outcome.
        isLoading = true
        GlobalScope.launch {
            val result = photoService.loadPhoto(photoDto.url)
            if (!result.isFailure) {
                bitmap = result.value
            }
            isLoading = false
            // the failure message is ignored
            result.onFailureMessage {  }
        }
    }

    fun onDeleteClicked() {
        // The delete is passed as the dialog's callback rather than run directly.
        dialogService.showConfirmDialog(resources.getString(R.string.delete_photo_confirmation)){
            GlobalScope.launch {
                // PhotoDeletedEvent is posted only if the delete succeeds.
                val result = photoService.deletePhoto(photoDto.guid)
                if (result.isFailure) {
                    OperationResult.createError(result.errorMessage)
                    return@launch
                }
                EventBus.getDefault().post(PhotoDeletedEvent(photoDto.guid))
                // For the main photo, the user is fetched again and written into UserInfoHolder,
                // so the holder stops pointing at the deleted guid as far as the fetched user
                // does; a failed fetch leaves the holder unchanged.
                if (isMainPhoto) {
                    val userResult = userProfileService.getUser(UserInfoHolder.INSTANCE.guid)
                    if (!userResult.isFailure) {
                        UserInfoHolder.updateUser(userResult.value)
                    }
                }
            }
        }
    }

    fun onMakeMainClicked() {
        // Shows progress through the global ServiceLocator's display manager, not the
        // dialogService field, before the save starts.
        ServiceLocator.getServiceProvider().displayManager.showProgress()
        GlobalScope.launch {
            // The shared holder instance is changed in place before saving. A failed save puts the
            // old main photo back and posts PhotoEvents.
            val user = UserInfoHolder.INSTANCE
            val previousMainPhotoGuid = user.mainPhotoGuid
            user.mainPhotoGuid = photoDto.guid
            // The save receives the same instance just edited, so on success the new main photo
            // guid stays in the holder.
            userProfileService
                .saveUserAndUpdateUserHolder(user)
                .ifFailure {
                    user.mainPhotoGuid = previousMainPhotoGuid
                    EventBus.getDefault().post(PhotoEvents())
                }
        }
    }
}
