/*
 * Holds one inflated message row and sets its data-binding view model.
 */
package app.messages.adapter

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.MessageItemBinding
import com.renvodor.dialogues.viewModels.MessageViewModel

class MessageViewHolder (private val binding: MessageItemBinding): RecyclerView.ViewHolder(binding.root) {
    /**
     * Control the logic of its layout.
     * */

    fun bind (vm: MessageViewModel){
        binding.setViewModel(vm)
    }
}
