package com.renvodor.userEvents.viewModels

import app.common.diff.recycler.dispatchDiff

internal class SetItemAndSortRunnable(private val item: FoundRequestItemViewModel,
                                     private val position: Int,
                                     private val oldItems: List<FoundRequestItemViewModel>,
                                     private val viewModel: FoundRequestsViewModel
) : Runnable {
    /**
     * Stores item at position, re-sorts newest first, then dispatches the diff from oldItems to the
     * new items. position must be in range.
     */
    override fun run() {
        viewModel.items[position] = item
        if (viewModel.items.size > 1) {
            viewModel.items.sortWith(ViewModelDateComparator())
        }

        viewModel.adapter.dispatchDiff(oldItems, viewModel.items)
    }
}
