/*
 * Holds one inflated preview row and sets its data-binding view model.
 */
package app.messages.adapter

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.DialogPreviewBinding
import com.renvodor.dialogues.viewModels.DialogPreviewViewModel

class DialogPreviewViewHolder (private val binding: DialogPreviewBinding): RecyclerView.ViewHolder(binding.root){
    /**
     * Control the logic of its layout.
     * */

    fun bind (vm: DialogPreviewViewModel){
        binding.setViewModel(vm)
    }
}
