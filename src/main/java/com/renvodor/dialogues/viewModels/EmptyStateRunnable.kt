package com.renvodor.dialogues.viewModels

import android.view.View
import app.core.common.diff.recycler.dispatchDiff

internal class EmptyStateRunnable(
    private val viewModel: DialoguesMainViewModel,
    private val useDiff: Boolean,
    private val previous: List<DialogPreviewViewModel>
) : Runnable {
    override fun run() {
        if (useDiff) {
            dispatchDiff(viewModel.adapter, previous, viewModel.previews)
        } else {
            viewModel.adapter.c()
        }

        if (viewModel.previews.isEmpty()) {
            viewModel.emptyDialoguesTextView.visibility = View.VISIBLE
        } else {
            viewModel.emptyDialoguesTextView.visibility = View.GONE
        }

    }
}
