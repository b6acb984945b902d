/*
 * Application subclass that publishes itself as a static instance and hands itself to
 * ServiceLocator at startup, and can switch its resources to a new locale.
 */
package com.renvodor.base

import android.app.Application
import android.content.res.Configuration
import com.renvodor.common.services.ServiceLocator
import java.util.Locale

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // INSTANCE is lateinit, so reading it before onCreate has run throws.
        INSTANCE = this

        ServiceLocator.setApplication(this)
    }

    fun updateLocale(newLocale: Locale) {
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(newLocale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    companion object {
        lateinit var INSTANCE: App
            private set
    }
}
