/*
 * Swaps a new list of dialog previews into the view model's shared previews list. It then tells
 * the adapter what changed, either by a diff or by a full refresh, and shows the empty-dialogues
 * text only when the list ends up empty.
 */
package com.renvodor.dialogues.viewModels

import android.view.View
import app.common.diff.recycler.dispatchDiff

internal class PreviewsUpdateRunnable(
    private val viewModel: DialoguesMainViewModel,
    private val useDiff: Boolean,
    private val newPreviews: List<DialogPreviewViewModel>
) : Runnable {
    override fun run() {
        // Refilled here, on the UI thread, as the adapter shows this same list.
        val previous = viewModel.previews.toList()
        viewModel.previews.clear()
        viewModel.previews.addAll(newPreviews)

        if (useDiff) {
            viewModel.adapter.dispatchDiff(previous, viewModel.previews)
        } else {
            viewModel.adapter.notifyDataSetChanged()
        }

        if (viewModel.previews.isEmpty()) {
            viewModel.emptyDialoguesTextView.visibility = View.VISIBLE
        } else {
            viewModel.emptyDialoguesTextView.visibility = View.GONE
        }

    }
}
