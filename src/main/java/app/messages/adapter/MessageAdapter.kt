/*
 * Shows a fixed list of messages in a RecyclerView. Each row is inflated from MessageItemBinding
 * and bound to the MessageViewModel found at its position.
 */
package app.messages.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.MessageItemBinding
import com.renvodor.dialogues.viewModels.MessageViewModel

class MessageAdapter(private val messages: List<MessageViewModel>): RecyclerView.Adapter<MessageViewHolder>() {
    override fun getItemCount(): Int {
        return messages.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val from = LayoutInflater.from(parent.context)
        // attachToParent is false because the RecyclerView adds the row view itself.
        val binding = MessageItemBinding.inflate(from, parent, false)

        return MessageViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val message = messages[position]
        holder.bind(message)

    }
}
