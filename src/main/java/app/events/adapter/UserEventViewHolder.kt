/*
 * Binds one found-request row: the holder keeps the inflated binding and hands it an item view
 * model, which the layout then reads.
 */
package app.events.adapter

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.FoundRequestBinding
import com.renvodor.userEvents.viewModels.FoundRequestItemViewModel

class UserEventViewHolder(private val binding: FoundRequestBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun bind(vm: FoundRequestItemViewModel) {
        binding.setViewModel(vm);
    }
}
