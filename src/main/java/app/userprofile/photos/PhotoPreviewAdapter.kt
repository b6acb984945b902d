/*
 * Supplies preview thumbnails to a RecyclerView from a mutable list of photo DTOs and removes an
 * entry when a PhotoDeletedEvent arrives on the default EventBus. It registers in its constructor,
 * so unregister must be called when the adapter is discarded. Unlike the full-screen adapter, each
 * bind passes the whole list plus the position rather than one DTO.
 */
package app.userprofile.photos

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.ui.binding.PreviewPhotoBinding

import com.renvodor.api.dtos.UserPhotoDto
import com.renvodor.userProfile.services.PhotoService
import com.renvodor.userProfile.viewModels.UserPreviewPhotoViewModel

import app.userprofile.events.PhotoDeletedEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PhotoPreviewAdapter(private val photoDtos: MutableList<UserPhotoDto>, private val context: Context, private val photoService: PhotoService) : RecyclerView.Adapter<PhotoPreviewViewHolder>() {




    init {
        EventBus.getDefault().register(this)
    }


    override fun getItemCount(): Int = photoDtos.size

    fun unregister() {
        EventBus.getDefault().unregister(this)
    }

    // Drops the deleted photo; throws if it is not in this list
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(photoDeletedEvent: PhotoDeletedEvent) {
        photoDtos.remove(photoDtos.first { x -> x.guid == photoDeletedEvent.photoGuid })
        // Positions shift after a removal: deleting index 1 of 3 makes the former index 2 rebind
        // as position 1.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: PhotoPreviewViewHolder, position: Int) {
        // The view model gets the same list object this adapter removes entries from.
        holder.bind(UserPreviewPhotoViewModel(photoDtos, position, context, photoService))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoPreviewViewHolder {
        val binding = PreviewPhotoBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PhotoPreviewViewHolder(binding)
    }
}
