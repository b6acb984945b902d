/*
 * Feeds a RecyclerView with full-screen photo pages, one per entry in a mutable list of photo
 * DTOs, and drops an entry when a PhotoDeletedEvent is posted on the default EventBus. The adapter
 * registers itself on construction, so its owner must call unregister once it is done with it, or
 * the bus keeps the adapter reachable and it keeps reacting to deletes.
 */
package app.userprofile.photos

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.ui.binding.FullscreenPhotoBinding

import com.renvodor.api.dtos.UserPhotoDto
import com.renvodor.common.services.contracts.ServiceProvider
import com.renvodor.userProfile.services.PhotoService
import com.renvodor.userProfile.services.UserProfileService
import com.renvodor.userProfile.viewModels.FullScreenPhotoViewModel

import app.userprofile.events.PhotoDeletedEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FullscreenPhotoAdapter(private val photoDtos: MutableList<UserPhotoDto>, private val photoService: PhotoService, private val userProfileService: UserProfileService, private val appServices: ServiceProvider) : RecyclerView.Adapter<FullscreenPhotoViewHolder>() {


    init {
        EventBus.getDefault().register(this)
    }

    override fun onBindViewHolder(holder: FullscreenPhotoViewHolder, position: Int) {
        // Each bind builds a new view model from the DTO at that position and the injected
        // services; nothing is cached between binds.
        holder.bind(FullScreenPhotoViewModel(photoDtos[position], photoService, userProfileService, appServices))

    }

    fun unregister() {
        EventBus.getDefault().unregister(this)
    }

    // Drops the deleted photo; throws if it is not in this list
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(photoDeletedEvent: PhotoDeletedEvent) {
        // The removal changes the list object passed to the constructor. ThreadMode.MAIN makes it
        // run on the main thread, where RecyclerView reads the list.
        photoDtos.remove(photoDtos.first { x -> x.guid == photoDeletedEvent.photoGuid })
        // A full refresh is used because the removed index is not tracked.
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int = photoDtos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FullscreenPhotoViewHolder {
        val binding = FullscreenPhotoBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return FullscreenPhotoViewHolder(binding)
    }

}
