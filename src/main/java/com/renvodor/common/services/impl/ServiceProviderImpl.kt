/*
 * Holds the wired services as read-only constructor properties implementing ServiceProvider, with
 * no logic of its own. ServiceLocator.getServiceProvider passes the sixteen arguments
 * positionally, so the parameter order here must match that call.
 */
package com.renvodor.common.services.impl

import app.cache.DialogCache
import app.cache.PhotoDtoCache
import app.cache.UserConfigCache
import app.cache.UserFoundRequestStore
import app.events.data.UserFoundRequestRepository
import app.location.LocationProvider
import com.renvodor.base.services.ApplicationInstanceService
import com.renvodor.base.services.ConfigurationStorage
import com.renvodor.base.services.FileStorage
import com.renvodor.common.services.ActivityNavigator
import com.renvodor.common.services.LanguageService
import com.renvodor.common.services.MainUiController
import com.renvodor.common.services.contracts.ServiceProvider
import com.renvodor.dialogues.services.MessagingService
import com.renvodor.dialogues.services.RewardedVideoAdController
import com.renvodor.userProfile.services.PhotoService
import com.renvodor.userProfile.services.UserProfileService

class ServiceProviderImpl(
    override val userProfileService: UserProfileService,
    override val photoService: PhotoService,
    override val locationService: LocationProvider,
    override val displayManager: MainUiController,
    override val activityLauncher: ActivityNavigator,
    override val userEventsService: UserFoundRequestRepository,
    override val configurationManager: ConfigurationStorage,
    override val applicationInstanceService: ApplicationInstanceService,
    override val messagingService: MessagingService,
    private val fileService: FileStorage,
    private val photoDtoCachingService: PhotoDtoCache,
    private val dialogPreviewCachingService: DialogCache,
    override val userConfigManager: UserConfigCache,
    override val userFoundRequestCachingService: UserFoundRequestStore,
    override val languageService: LanguageService,
    override val rewardedVideoService: RewardedVideoAdController
) : ServiceProvider
