package com.renvodor.base.services

import app.cache.UserConfigCache
import app.common.result.ifFailure
import app.common.result.onFailureCode
import com.google.firebase.iid.FirebaseInstanceId
import com.renvodor.api.dataAccess.ApplicationDataAccess
import com.renvodor.api.emuns.HttpStatusCodes
import com.renvodor.base.dataObjects.Configurations
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.common.services.ServiceLocator
import java.util.UUID
import kotlinx.coroutines.Deferred
import okhttp3.Response

// This class manages the creation of the application instance
// The application instance is a unique id
// That instance is guid Id that is generated the first time the user opens the application
// this instance is stored in a file and sent to the server

class ApplicationInstanceService(
        private val applicationDataAccess: ApplicationDataAccess,
        private val configurationManager: ConfigurationStorage,
        private val userConfigManager: UserConfigCache
) {
    suspend fun registerAppIfNeeded() {
        val loadResult = configurationManager.loadConfigurations()

        if (loadResult.isFailure) {
            this.generateAppConfiguration()
        } else {
            val config = loadResult.value
            // Since we have a config file, validate the appId is in the server
            val checkResult = applicationDataAccess.checkIfAppRegistered(config.appId)
            // Only a NotFound code makes a new appId; ifFailure below then runs for every failed
            // check, NotFound included, and adds the user to the install now on file.
            checkResult.onFailureCode {
                        // the appId is not in the server, generate new one and register
                        if (it == HttpStatusCodes.NotFound.code) {
                            this.generateAppConfiguration()
                        }
                    }
            checkResult.ifFailure {
                        this.addUserToApp()
                    }
        }
    }

    /**
     * The token is sent with the stored appId; nothing is sent if the token request fails.
     */
    fun requestFirebaseToken() {
        FirebaseInstanceId.getInstance()
                .instanceId
                .addOnSuccessListener {
                    val dataAccess = ServiceLocator.getDataAccessProvider()
                    dataAccess.userDataAccess.updateToken(it.token, loadAppId())
                }
    }

    /**
     * The server deletion comes first; the local user config is saved with false afterwards.
     */
    suspend fun deleteProfile() {
        applicationDataAccess.deleteProfile()

        // the user has deleted the account, so we need to clear the userConfig
        val userConfig = userConfigManager.loadUserConfig(UserInfoHolder.INSTANCE.guid)
        if (!userConfig.isFailure) {
            userConfigManager.saveUserConfig(UserInfoHolder.INSTANCE, false)
        }
    }

    fun logOffUser() : Deferred<Response> {
        val userConfig = userConfigManager.loadUserConfig(UserInfoHolder.INSTANCE.guid)
        if (!userConfig.isFailure) {
            userConfigManager.saveUserConfig(UserInfoHolder.INSTANCE, false)
        }

        // Logoff is requested with the appId before the session state is cleared.
        val result = applicationDataAccess.logoffUser(loadAppId())
        this.resetSession()

        return result
    }

    /**
     * Clears the current user and every service held by ServiceLocator.
     */
    fun resetSession() {
        UserInfoHolder.nullInstance()
        ServiceLocator.clearServices()
    }

    /**
     * Reads the config file on every call; nothing is cached.
     */
    private fun loadAppId(): String {
        return configurationManager.loadConfigurations().value.appId
    }

    /**
     * The new guid is registered with the server before it is written to the config file.
     */
    private fun generateAppConfiguration() {
        // A random UUID string in 8-4-4-4-12 hex form, 36 characters with hyphens.
        val guid = UUID.randomUUID().toString()
        val configuration = Configurations()

        configuration.appId = guid

        applicationDataAccess.registerApp(guid)
        configurationManager.saveConfigurations(configuration)
    }

    private fun addUserToApp() {
        applicationDataAccess.addUserToApp(loadAppId())
    }
}
