/*
 * Lets the signed-in user edit their profile through a data-bound view model, with their photos in
 * a horizontal preview list. onCreate builds the view model, binds it to the layout and takes the
 * photo adapter from it. It then loads the user's photos in the background and hands them to the
 * view model on the UI thread. Pressing back saves unsaved changes first, behind a progress
 * indicator, and only then leaves. onResume points the shared display manager and activity
 * launcher at this activity.
 */
package com.renvodor.userProfile.activities

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.media.ViewIds
import app.common.Logger
import app.ui.binding.UserProfileBinding
import app.userprofile.photos.PhotoPreviewAdapter
import com.renvodor.R
import com.renvodor.base.createLocalizedContext
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.common.services.ActivityNavigator
import com.renvodor.common.services.MainUiController
import com.renvodor.common.services.LanguageService
import com.renvodor.common.services.ServiceLocator
import com.renvodor.common.services.contracts.ServiceProvider
import com.renvodor.userProfile.viewModels.UserProfileViewModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UserProfileEditorActivity : AppCompatActivity() {

    private val appServices: ServiceProvider = ServiceLocator.getServiceProvider()
    private val displayManager: MainUiController = appServices.displayManager
    private val activityLauncher: ActivityNavigator = appServices.activityLauncher
    private val languageService: LanguageService = appServices.languageService

    private var adapter: PhotoPreviewAdapter? = null

    private lateinit var vm: UserProfileViewModel

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(
            newBase?.createLocalizedContext(
                languageService.currentLocale
            )
        )
    }

    /**
     * With nothing unsaved, back navigation happens at once.
     */
    override fun onBackPressed() {
        Logger.log("Back pressed")

        if (!vm.hasUnsavedChanges()) {
            super.onBackPressed()
            return
        }

        displayManager.showProgress()
        // The save runs off the main thread. Back navigation is held until saveChanges returns,
        // and then it proceeds on the UI thread because super.onBackPressed must run there.
        GlobalScope.launch {
            vm.saveChanges()
            runOnUiThread {
                super.onBackPressed()
                displayManager.hideProgress()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding: UserProfileBinding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_user_profile_editor
        )

        val services = ServiceLocator.getServiceProvider()

        vm = UserProfileViewModel(
            UserInfoHolder.INSTANCE,
            applicationContext,
            services.photoService,
            services.userProfileService,
            supportFragmentManager
        )

        binding.viewModel = vm
        // The adapter comes from the view model, so later updatePhotos calls on the view model are
        // what change the list's contents.
        adapter = vm.createPhotoAdapter()

        val recyclerView = findViewById<RecyclerView>(ViewIds.recyclerViewUserPhotos)
        recyclerView.adapter = adapter

        recyclerView.layoutManager = LinearLayoutManager(
            recyclerView.context,
            LinearLayoutManager.HORIZONTAL,
            false
        )

        GlobalScope.launch {
            val photosResult = services.photoService.getAllUserPhotos(UserInfoHolder.INSTANCE.guid)
            // On failure the error is logged and the view model keeps its initial photos.
            if (photosResult.isFailure) {
                Logger.log(photosResult.errorMessage)
                return@launch
            }

            runOnUiThread {
                vm.updatePhotos(photosResult.value.toMutableList())
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        val adapter = adapter
        adapter?.unregister()
    }

    /**
     * Setting the activity on each resume makes the shared helpers act on whichever activity is
     * currently in front.
     */
    override fun onResume() {
        super.onResume()
        displayManager.setActivity(this)
        activityLauncher.setActivity(this)
    }
}
