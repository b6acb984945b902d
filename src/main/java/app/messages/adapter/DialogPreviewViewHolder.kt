package app.messages.adapter

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemDialogPreviewBinding
import com.renvodor.dialogues.viewModels.DialogPreviewViewModel

class DialogPreviewViewHolder (private val binding: ItemDialogPreviewBinding): RecyclerView.ViewHolder(binding.root){
    /**
     * Control the logic of its layout.
     * */

    fun bind (vm: DialogPreviewViewModel){
        // Replaced on each bind, so a reused holder drops its previous item.
        binding.viewModel = vm
    }
}
