package com.renvodor.dialogues.viewModels

import android.view.View
import app.common.diff.recycler.dispatchDiff

internal class EmptyStateRunnable(
    private val viewModel: DialoguesMainViewModel,
    private val useDiff: Boolean,
    private val previous: List<DialogPreviewViewModel>
) : Runnable {
    override fun run() {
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
