/*
 * Wraps one preview photo row and attaches a view model to its data-binding layout. Unlike the
 * full-screen holder, it stays recyclable.
 */
package app.userprofile.photos

import androidx.recyclerview.widget.RecyclerView

import app.ui.binding.PreviewPhotoBinding

import com.renvodor.userProfile.viewModels.UserPreviewPhotoViewModel

class PhotoPreviewViewHolder(private val binding: PreviewPhotoBinding) : RecyclerView.ViewHolder(binding.root) {

    fun bind(vm: UserPreviewPhotoViewModel) {
        binding.vm = vm
    }
}
