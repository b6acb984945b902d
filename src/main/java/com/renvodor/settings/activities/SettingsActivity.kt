/*
 * Hosts the settings screen. Before any resources load, it wraps the base context in the locale
 * from the language service. It then inflates the data-bound layout with a SettingsViewModel, and
 * on every resume it registers itself with the shared display manager and activity launcher.
 */
package com.renvodor.settings.activities

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import app.ui.binding.SettingsBinding
import com.renvodor.R
import com.renvodor.base.createLocalizedContext
import com.renvodor.common.services.ServiceLocator
import com.renvodor.settings.viewModels.SettingsViewModel

class SettingsActivity : AppCompatActivity() {

    /**
     * Property initializers run during construction, which comes before attachBaseContext, so
     * languageService is ready when that method reads it.
     */
    private val serviceProvider = ServiceLocator.getServiceProvider()
    private val languageService = serviceProvider.languageService

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(
            newBase?.createLocalizedContext(
                languageService.currentLocale
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = DataBindingUtil.setContentView<SettingsBinding>(
            this,
            R.layout.activity_settings
        )

        val viewModel = SettingsViewModel(serviceProvider)
        binding.setViewModel(viewModel)
    }

    override fun onResume() {
        super.onResume()

        // These calls run on resume, not on create, so the shared services point back at this
        // screen after another activity was in front.
        serviceProvider.displayManager.setActivity(this)
        serviceProvider.activityLauncher.setActivity(this)

    }
}
