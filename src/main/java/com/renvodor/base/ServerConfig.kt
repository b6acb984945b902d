package com.renvodor.base

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.util.concurrent.Executor

class ServerConfig {
    private val serverUrlKey = "server_url"
    private val defaultUrl = "https://server.example/"

    companion object {
        @Volatile private var serverUrl: String? = null

        fun setServerUrl(value: String?) {
            serverUrl = value
        }

        fun getServerUrl(): String? {
            return serverUrl
        }

        /**
         * Returns the cached url; the first call starts a fetch and blocks the calling thread
         * until the listener stores one. The listener runs on the thread that completes the
         * fetch, so a first call on the main thread does not wait for itself.
         */
        fun loadServerUrl(): String {
            if (serverUrl == null) {
                val config = ServerConfig()
                config.fetchRemoteConfig()

                while (serverUrl == null) {
                    // busy-waits until the fetch listener has stored the url
                }
            }

            return serverUrl!!
        }
    }

    private fun fetchRemoteConfig() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()

        // 1800 seconds of cache expiration, so fetches within half an hour reuse cached values.
        remoteConfig.fetch(1800)
            .addOnCompleteListener(Executor { it.run() }) { task ->
                var remoteUrl: String? = null

                if (task.isSuccessful) {
                    remoteConfig.activateFetched()
                    remoteUrl = remoteConfig.getString(serverUrlKey)
                } else {
                    // On failure the last activated value is used, or defaultUrl when that is
                    // empty.
                    remoteUrl = remoteConfig.getString(serverUrlKey)
                    if (remoteUrl.isNullOrEmpty()) {
                        remoteUrl = defaultUrl
                    }
                }

                ServerConfig.setServerUrl(remoteUrl)
            }
    }
}
