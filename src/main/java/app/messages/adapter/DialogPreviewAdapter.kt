/*
 * Shows a fixed list of dialogue previews in a RecyclerView. Each row is inflated from
 * DialogPreviewBinding, and the holder is given the DialogPreviewViewModel found at its position.
 */
package app.messages.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.DialogPreviewBinding
import com.renvodor.dialogues.viewModels.DialogPreviewViewModel

class DialogPreviewAdapter (private val previewDialogues: List<DialogPreviewViewModel>): RecyclerView.Adapter<DialogPreviewViewHolder>()  {
    override fun getItemCount(): Int {
        return previewDialogues.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DialogPreviewViewHolder {

        val from = LayoutInflater.from(parent.context)
        // attachToParent is false because the RecyclerView adds the row view itself.
        val binding = DialogPreviewBinding.inflate(from, parent, false)

        return DialogPreviewViewHolder(binding)
    }

    override fun onBindViewHolder(holder: DialogPreviewViewHolder, position: Int) {
        val preview = previewDialogues[position]
        holder.bind(preview)
    }
}
