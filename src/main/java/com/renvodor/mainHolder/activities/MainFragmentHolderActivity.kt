/*
 * Hosts the main screen: a frame that starts with the user-profile fragment, plus a bottom
 * navigation bar whose selections go to the shared MainUiController. In onCreate and on every
 * resume it registers itself with the navigator and the activity launcher, so these app-wide
 * services point at the visible instance. It owns a MainHolderViewModel that sets tab badges, and
 * unregisters it on destroy so the event bus stops calling it.
 */
package com.renvodor.mainHolder.activities

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.media.ViewIds
import app.userprofile.ui.UserProfileMainFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.renvodor.R
import com.renvodor.base.createLocalizedContext
import com.renvodor.common.services.ActivityNavigator
import com.renvodor.common.services.LanguageService
import com.renvodor.common.services.MainUiController
import com.renvodor.common.services.ServiceLocator
import com.renvodor.common.services.contracts.ServiceProvider
import com.renvodor.mainHolder.viewModels.MainHolderViewModel

class MainFragmentHolderActivity : AppCompatActivity() {

    private var viewModel: MainHolderViewModel? = null
    /**
     * Services are taken from the locator when the object is constructed, before attachBaseContext
     * runs, which is what lets that method use localeProvider.
     */
    private val appServices: ServiceProvider = ServiceLocator.getServiceProvider()
    private val sessionHelper: ActivityNavigator = appServices.activityLauncher
    private val navigator: MainUiController = appServices.displayManager

    private val localeProvider: LanguageService = appServices.languageService

    /**
     * Gives NavigationItemListener access to the private navigator.
     */
    companion object {
        fun getNavigator(activity: MainFragmentHolderActivity) = activity.navigator
    }


    private fun setupBottomNavigation() {
        val bottomNavigation: BottomNavigationView = findViewById(ViewIds.bottom_navigation)
        bottomNavigation.setOnNavigationItemSelectedListener(NavigationItemListener(this))
    }

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context in the current locale so that resources resolve in the chosen
        // language.
        super.attachBaseContext(newBase?.createLocalizedContext(localeProvider.currentLocale))
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_fragment_holder)
        val bottomNavigationView: BottomNavigationView = findViewById(ViewIds.bottom_navigation)
        navigator.setBottomNavigationMenu(bottomNavigationView)
        sessionHelper.setActivity(this)
        navigator.setActivity(this, true)
        viewModel = MainHolderViewModel(appServices)
        // Always replaces whatever is in the frame with a new profile fragment, even on recreation
        // when savedInstanceState is non-null.
        supportFragmentManager.beginTransaction()
            .replace(R.id.frameLayoutMainFragmentHolder, UserProfileMainFragment())
            .commit()
        setupBottomNavigation()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel?.unregister()
    }

    override fun onResume() {
        super.onResume()
        // Repeats the registration done in onCreate so the shared services point at this activity
        // again after the user returns to it.
        sessionHelper.setActivity(this)
        navigator.setActivity(this, true)
        val bottomNavigationView: BottomNavigationView = findViewById(ViewIds.bottom_navigation)
        navigator.setBottomNavigationMenu(bottomNavigationView)
    }

}
