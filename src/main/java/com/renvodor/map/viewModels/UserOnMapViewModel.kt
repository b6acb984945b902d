/*
 * Each instance is one user's marker on a clustered map, and its position is read from the current
 * location DTO. loadInfo first fetches the user's profile and keeps it, then fetches the avatar
 * metadata and then the bitmap, and hands the bitmap to the map manager under userGuid.
 * onMarkerClicked fetches the profile again, opens the profile screen and shows a progress
 * indicator around the request. updateLocation swaps the DTO and moves the marker. Both loadInfo
 * and onMarkerClicked skip the signed-in user.
 */
package com.renvodor.map.viewModels

import android.graphics.Bitmap
import app.common.result.Outcome
import app.map.cluster.ClusterMapManager
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import com.renvodor.api.dtos.UserLocationDto
import com.renvodor.base.user.UserInfo
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.common.services.ActivityNavigator
import com.renvodor.common.services.MainUiController
import com.renvodor.common.services.contracts.ServiceProvider
import com.renvodor.userProfile.services.PhotoService
import com.renvodor.userProfile.services.UserProfileService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class UserOnMapViewModel(
    private val mapDecorator: ClusterMapManager,
    locationDto: UserLocationDto,
    private val appServices: ServiceProvider,
    private val coroutineScope: CoroutineScope
) : ClusterItem {
    private val photoService: PhotoService = appServices.photoService
    private val userInfoService: UserProfileService = appServices.userProfileService
    private val activityLauncher: ActivityNavigator = appServices.activityLauncher
    private val progressController: MainUiController = appServices.displayManager

    private var userInfo: UserInfo? = null

    var location: UserLocationDto = locationDto
        private set

    /**
     * Read once from the constructor's DTO, so updateLocation never changes it, and the map
     * manager always receives the same key.
     */
    val userGuid = location.userGuid

    override fun getPosition(): LatLng {
        return LatLng(location.latitude, location.longitude)
    }

    override fun getTitle(): String? {
        return ""
    }

    override fun getSnippet(): String? {
        return ""
    }

    fun loadInfo() {
        coroutineScope.launch {

            // The signed-in user's own marker keeps whatever icon it already has.
            if (userGuid == UserInfoHolder.INSTANCE.guid)
                return@launch

            // The profile is kept after the first success, so later calls only repeat the photo
            // requests.
            if (userInfo == null) {
                val userResult = userInfoService.getUser(location.userGuid, true)
                if (!userResult.isFailure) {
                    userInfo = userResult.value
                }
                // A failed or empty result stops here without touching the icon, and the next call
                // tries again.
                if (userInfo == null) {
                    return@launch
                }
            }

            val avatarResult =
                photoService.getPhoto(userInfo!!.mainPhotoGuid)

            var bitmapResult: Outcome<Bitmap>? = null

            // An avatar-lookup failure is turned into a failed bitmap outcome, so the single check
            // below covers both requests.
            if (avatarResult.isFailure) {
                bitmapResult =
                    Outcome.failure(avatarResult.errorMessage)
            } else {
                val avatar = avatarResult.value
                bitmapResult = photoService.loadPhoto(avatar.url, true)
            }

            if (!bitmapResult.isFailure) {
                mapDecorator.setItemIcon(userGuid, bitmapResult.value)
            }
        }
    }

    fun onMarkerClicked() {

        if (userGuid == UserInfoHolder.INSTANCE.guid) {
            return
        }

        // The indicator is shown before the coroutine starts and hidden after the request returns,
        // whether or not it succeeded.
        progressController.showProgress()
        coroutineScope.launch {
            val userInfoResult =
                appServices.userProfileService.getUser(userGuid)

            if (!userInfoResult.isFailure) {
                activityLauncher.showUserProfile(userInfoResult.value)
            }

            progressController.hideProgress()
        }
    }

    fun updateLocation(newLocation: UserLocationDto) {
        location = newLocation
        // This uses the API's own LatLng type, not the Maps LatLng that getPosition returns.
        mapDecorator.setItemPosition(
            userGuid,
            com.renvodor.api.dtos.LatLng(location.latitude, location.longitude)
        )
    }
}
