/*
 * Declares the services that ServiceLocator.getServiceProvider wires together and caches, so
 * callers take shared instances from this interface instead of building their own. FileStorage,
 * PhotoDtoCache and DialogCache are built for the implementation but are not exposed here.
 */
package com.renvodor.common.services.contracts

import app.cache.UserConfigCache
import app.cache.UserFoundRequestStore
import app.events.data.UserFoundRequestRepository
import app.location.LocationProvider
import com.renvodor.base.services.ApplicationInstanceService
import com.renvodor.base.services.ConfigurationStorage
import com.renvodor.common.services.ActivityNavigator
import com.renvodor.common.services.LanguageService
import com.renvodor.common.services.MainUiController
import com.renvodor.dialogues.services.MessagingService
import com.renvodor.dialogues.services.RewardedVideoAdController
import com.renvodor.userProfile.services.PhotoService
import com.renvodor.userProfile.services.UserProfileService

interface ServiceProvider {

    val userProfileService: UserProfileService
    val photoService: PhotoService
    val locationService: LocationProvider
    val displayManager: MainUiController
    /**
     * This is the same ActivityNavigator instance that UserProfileService and LanguageService were
     * given.
     */
    val activityLauncher: ActivityNavigator
    val userEventsService: UserFoundRequestRepository
    /**
     * This is the same ConfigurationStorage that LanguageService reads for currentLocale.
     */
    val configurationManager: ConfigurationStorage
    val applicationInstanceService: ApplicationInstanceService
    val messagingService: MessagingService
    val userConfigManager: UserConfigCache
    val userFoundRequestCachingService: UserFoundRequestStore
    val languageService: LanguageService
    val rewardedVideoService: RewardedVideoAdController
}
