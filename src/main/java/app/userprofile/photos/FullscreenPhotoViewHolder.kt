/*
 * Holds one full-screen photo page and hands its view model to the data-binding layout.
 */
package app.userprofile.photos

import androidx.recyclerview.widget.RecyclerView

import app.ui.binding.FullscreenPhotoBinding

import com.renvodor.userProfile.viewModels.FullScreenPhotoViewModel

class FullscreenPhotoViewHolder(private val binding: FullscreenPhotoBinding) : RecyclerView.ViewHolder(binding.root) {

    fun bind(vm: FullScreenPhotoViewModel) {
        // Stops RecyclerView from reusing this holder for another position, so each bound view
        // model keeps its own view.
        setIsRecyclable(false)
        binding.viewModel = vm
    }
}
