/*
 * Shows a fixed list of found-request item view models in a RecyclerView. Each row gets a new
 * FoundRequestBinding inside a UserEventViewHolder, and binding a position passes that list entry
 * to the holder.
 */
package app.events.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.FoundRequestBinding
import com.renvodor.userEvents.viewModels.FoundRequestItemViewModel

class UserEventsAdapter constructor(private val events:List<FoundRequestItemViewModel>) : RecyclerView.Adapter<UserEventViewHolder>() {

    override fun getItemCount(): Int {
        return events.size;
    }

    override fun onBindViewHolder(holder: UserEventViewHolder, position: Int) {
        holder.bind(events[position]);
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserEventViewHolder {
        val inflater = LayoutInflater.from(parent.context);
        // Passing false lets RecyclerView attach the row itself; attaching here as well would add
        // it to the parent twice.
        val binding = FoundRequestBinding.inflate(inflater, parent, false);
        return UserEventViewHolder(binding);
    }

}
