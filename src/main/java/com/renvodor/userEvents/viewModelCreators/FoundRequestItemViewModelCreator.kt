/*
 * Builds list-item view models for found requests and attaches the other party's user info, taken
 * from users already loaded by this instance or, on a miss, fetched from the profile service. Each
 * request is then cached with that user in the found-request store. createMultiple calls create
 * once per request, in order.
 */
package com.renvodor.userEvents.viewModelCreators

import app.cache.UserFoundRequestStore
import com.renvodor.base.user.UserInfo
import com.renvodor.common.services.contracts.ServiceProvider
import com.renvodor.userEvents.dataObjects.UserFoundRequest
import com.renvodor.userEvents.viewModels.FoundRequestItemViewModel
import com.renvodor.userProfile.services.UserProfileService
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FoundRequestItemViewModelCreator (private val appServices: ServiceProvider) {

    /**
     * Users loaded so far, searched by guid in create so that each guid is fetched only once per
     * creator instance.
     */
    private val foundUsers = mutableListOf<UserInfo>()
    private val userProfileService: UserProfileService = appServices.userProfileService
    private val foundRequestStore: UserFoundRequestStore = appServices.userFoundRequestCachingService

    suspend fun createMultiple(userFoundRequests: List<UserFoundRequest>): List<FoundRequestItemViewModel> {
        val requestsViewModels = mutableListOf<FoundRequestItemViewModel>()

        userFoundRequests.forEach { request ->
            val requestViewModel = create(request)
            requestsViewModels.add(requestViewModel)
        }

        return requestsViewModels
    }

    suspend fun create(userFoundRequest: UserFoundRequest): FoundRequestItemViewModel {
        val viewModel = FoundRequestItemViewModel(userFoundRequest, appServices)
        var userInfo: UserInfo? = null
        val userGuid = if (userFoundRequest.wasCreatedByMe) userFoundRequest.hiderGuid else userFoundRequest.creatorGuid

        when (val foundUser = foundUsers.firstOrNull { it.guid == userGuid}) {
            null -> {
                // Load the user in a separate job and wait for it to finish
                GlobalScope.launch {
                    val getUserResult = userProfileService.getUser(userGuid, true)

                    // On failure userInfo stays null, so the view model gets no user and nothing
                    // is saved.
                    if (!getUserResult.isFailure) {
                        val loadedUser = getUserResult.value
                        userInfo = loadedUser
                        viewModel.setUserInfoAndLoadPhoto(loadedUser)
                        foundUsers.add(loadedUser)
                    }
                }.join()
            }
            else -> {
                viewModel.setUserInfoAndLoadPhoto(foundUser)
                userInfo = foundUser
            }
        }

        // Runs after join, so a user set inside the launched job is seen here.
        userInfo?.let {
            foundRequestStore.saveUserFoundRequest(userFoundRequest, it)
        }

        return viewModel
    }
}
