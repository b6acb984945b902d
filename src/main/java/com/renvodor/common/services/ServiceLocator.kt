/*
 * Builds and caches the application's object graph in static companion state. setApplication must
 * run before getServiceProvider, which creates one FileStorage plus the caches and services wired
 * to each other, and takes its data access objects from getDataAccessProvider. Each provider is
 * built on first request. After that it is returned from cache until clearServices drops it or a
 * caller passes forceNewObject.
 */
package com.renvodor.common.services

import android.app.Application
import app.cache.DialogCache
import app.cache.PhotoDtoCache
import app.cache.UserConfigCache
import app.cache.UserDtoCache
import app.cache.UserFoundRequestStore
import app.events.data.UserFoundRequestRepository
import app.location.LocationProvider
import com.google.android.gms.location.LocationServices
import com.renvodor.api.dataAccess.ApplicationDataAccess
import com.renvodor.api.dataAccess.DialogDataAccess
import com.renvodor.api.dataAccess.LocationDataAccess
import com.renvodor.api.dataAccess.PhotoDataAccess
import com.renvodor.api.dataAccess.UserDataAccess
import com.renvodor.api.dataAccess.UserEventsDataAccess
import com.renvodor.api.services.RequestSender
import com.renvodor.base.services.ApplicationInstanceService
import com.renvodor.base.services.ConfigurationStorage
import com.renvodor.base.services.FileStorage
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.common.services.contracts.DataAccessProvider
import com.renvodor.common.services.contracts.ServiceProvider
import com.renvodor.common.services.impl.DataAccessProviderImpl
import com.renvodor.common.services.impl.ServiceProviderImpl
import com.renvodor.dialogues.services.MessagingService
import com.renvodor.dialogues.services.RewardedVideoAdController
import com.renvodor.userProfile.services.PhotoService
import com.renvodor.userProfile.services.UserProfileService

class ServiceLocator {

    companion object {
        private var dataAccessProvider: DataAccessProvider? = null
        private var serviceProvider: ServiceProvider? = null

        /**
         * getServiceProvider reads this for the application context, so calling it before
         * setApplication throws UninitializedPropertyAccessException.
         */
        private lateinit var application: Application

        fun setApplication(app: Application) {
            application = app
        }

        /**
         * Only drops the references. The next get call rebuilds that provider, with a
         * RequestSender built from UserInfoHolder.INSTANCE as read at that time.
         */
        fun clearServices() {
            serviceProvider = null
            dataAccessProvider = null
        }

        fun getDataAccessProvider(forceNewObject: Boolean = false): DataAccessProvider {
            // A RequestSender is built on each call, but only a newly created provider receives
            // it. A cached provider keeps the one it was built with.
            val apiService = createApiService()

            if (dataAccessProvider == null || forceNewObject) {
                // All six data access objects share the same RequestSender instance.
                dataAccessProvider = DataAccessProviderImpl(
                    LocationDataAccess(
                        apiService
                    ),
                    PhotoDataAccess(
                        apiService
                    ),
                    UserDataAccess(
                        apiService
                    ),
                    UserEventsDataAccess(
                        apiService
                    ),
                    ApplicationDataAccess(
                        apiService
                    ),
                    DialogDataAccess(apiService)
                )
            }

            // Non-null here because the branch above assigns it whenever it was null.
            return dataAccessProvider!!
        }

        /**
         * forceNewObject rebuilds only the services. The getDataAccessProvider() calls below use
         * the default false, so a cached data access provider is reused.
         */
        fun getServiceProvider(forceNewObject: Boolean = false): ServiceProvider {
            if (serviceProvider == null || forceNewObject) {
                val fusedLocationClient = LocationServices.getFusedLocationProviderClient(application.applicationContext)

                // One FileStorage backs ConfigurationStorage and every cache built below.
                val fileService = FileStorage(application)

                val configurationManager = ConfigurationStorage(fileService)

                val photoDtoCachingService = PhotoDtoCache(fileService)
                val userDtoCachingService = UserDtoCache(fileService)
                val dialogPreviewCachingService = DialogCache(fileService)
                val userConfigManager = UserConfigCache(fileService)

                // ApplicationInstanceService shares the ConfigurationStorage and UserConfigCache
                // instances that are later exposed through the provider.
                val applicationInstanceService = ApplicationInstanceService(
                    getDataAccessProvider().applicationDataAccess,
                    configurationManager,
                    userConfigManager
                )

                val userFoundRequestCachingService = UserFoundRequestStore(fileService)

                // This single ActivityNavigator goes to UserProfileService, LanguageService and
                // the provider, so all three share it.
                val activityLauncher = ActivityNavigator()

                // Built before LanguageService and MessagingService because both take this
                // instance.
                val userProfileService = UserProfileService(
                    getDataAccessProvider().userDataAccess,
                    applicationInstanceService,
                    activityLauncher,
                    userDtoCachingService
                )
                val languageService = LanguageService(
                    configurationManager,
                    activityLauncher,
                    userProfileService
                )

                val photoService = PhotoService(
                    getDataAccessProvider().photoDataAccess,
                    photoDtoCachingService
                )
                val locationService = LocationProvider(
                    fusedLocationClient,
                    application.applicationContext,
                    getDataAccessProvider().locationDataAccess
                )
                // MainUiController and RewardedVideoAdController take no dependencies here.
                val displayManager = MainUiController()
                val userEventsService = UserFoundRequestRepository(
                    getDataAccessProvider().userEventsDataAccess
                )
                val messagingService = MessagingService(
                    getDataAccessProvider().dialogDataAccess,
                    dialogPreviewCachingService,
                    userProfileService
                )
                val rewardedVideoService = RewardedVideoAdController()

                // FileStorage, PhotoDtoCache and DialogCache are passed in too, although the
                // ServiceProvider interface exposes none of them.
                serviceProvider = ServiceProviderImpl(
                    userProfileService,
                    photoService,
                    locationService,
                    displayManager,
                    activityLauncher,
                    userEventsService,
                    configurationManager,
                    applicationInstanceService,
                    messagingService,
                    fileService,
                    photoDtoCachingService,
                    dialogPreviewCachingService,
                    userConfigManager,
                    userFoundRequestCachingService,
                    languageService,
                    rewardedVideoService
                )
            }

            return serviceProvider!!
        }

        private fun createApiService() =
            RequestSender(
                UserInfoHolder.INSTANCE
            )
    }
}
