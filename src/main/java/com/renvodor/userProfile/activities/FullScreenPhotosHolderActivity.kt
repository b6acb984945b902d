/*
 * Shows a list of user photos full screen in a horizontal pager that settles on one photo per
 * swipe and opens at the photo that was tapped. The photo list comes from the launching intent.
 * The activity listens on the default EventBus for PhotoEvents. Each such event discards the
 * current adapter, reloads the user's photos in the background and attaches a new adapter on the
 * UI thread. onDestroy releases the adapter and the bus registration taken in onCreate.
 */
package com.renvodor.userProfile.activities

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import app.media.ViewIds
import app.userprofile.events.PhotoEvents
import app.userprofile.photos.FullscreenPhotoAdapter
import com.renvodor.R
import com.renvodor.api.dtos.UserPhotoDto
import com.renvodor.base.createLocalizedContext
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.common.services.LanguageService
import com.renvodor.common.services.ServiceLocator
import com.renvodor.common.services.contracts.ServiceProvider
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus

class FullScreenPhotosHolderActivity : AppCompatActivity() {

    /**
     * Property initializers run in the constructor, before attachBaseContext, so languageService
     * is ready when the base context is localized.
     */
    private val appServices: ServiceProvider = ServiceLocator.getServiceProvider()
    private val languageService: LanguageService = appServices.languageService
    private var adapter: FullscreenPhotoAdapter? = null

    /**
     * Wraps the incoming context in one built for the current app locale, so resources in this
     * activity resolve in the chosen language. A null newBase is passed through as null.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(
            newBase?.createLocalizedContext(
                languageService.currentLocale
            )
        )
    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        appServices.displayManager.setActivity(this)

        EventBus.getDefault().register(this)

        // The launching intent must carry extras with a serializable "dtos" list of UserPhotoDto;
        // without extras the !! throws and the activity fails to start.
        val dtos =
            intent.extras!!.getSerializable("dtos") as MutableList<UserPhotoDto>

        setContentView(R.layout.activity_fullscreen_photos_holder)

        adapter = FullscreenPhotoAdapter(
            dtos,
            appServices.photoService,
            appServices.userProfileService,
            appServices
        )

        // The snap helper makes the horizontal list stop on whole items, giving one photo per
        // page.
        PagerSnapHelper().also { snapHelper ->
            snapHelper.attachToRecyclerView(findViewById(ViewIds.recyclerViewFullScreenPhotos))
        }

        this.findViewById<RecyclerView>(
            ViewIds.recyclerViewFullScreenPhotos
        ).adapter = adapter

        findViewById<RecyclerView>(ViewIds.recyclerViewFullScreenPhotos).layoutManager =
            LinearLayoutManager(this.baseContext, LinearLayoutManager.HORIZONTAL, false)
        // Opens at the photo that was tapped; the first when no position is given.
        findViewById<RecyclerView>(ViewIds.recyclerViewFullScreenPhotos).scrollToPosition(intent.getIntExtra("position", 0))
    }

    override fun onDestroy() {
        super.onDestroy()

        // Copying the mutable property into a local lets the null check and the call use the same
        // value.
        val adapter = adapter
        adapter?.unregister()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so the view changes at the top of this handler are safe to
     * make directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PhotoEvents) {
        // The list is emptied before the reload starts, so the old adapter is no longer shown
        // while photos load.
        adapter = null
        findViewById<RecyclerView>(ViewIds.recyclerViewFullScreenPhotos).adapter = null

        // Reload the user's photos and attach a fresh adapter
        GlobalScope.launch {
            val photosResult = appServices.photoService
                .getAllUserPhotos(UserInfoHolder.INSTANCE.guid)
            // On failure no new adapter is made and the list stays empty.
            if (!photosResult.isFailure) {
                val dtos = photosResult.value
                adapter = FullscreenPhotoAdapter(
                    dtos.toMutableList(),
                    appServices.photoService,
                    appServices.userProfileService,
                    appServices
                )

                runOnUiThread {
                    findViewById<RecyclerView>(ViewIds.recyclerViewFullScreenPhotos).adapter =
                        adapter
                }
            }

            // Runs whether or not the reload succeeded.
            runOnUiThread {
                appServices.displayManager.hideProgress()
            }
        }
    }
}
