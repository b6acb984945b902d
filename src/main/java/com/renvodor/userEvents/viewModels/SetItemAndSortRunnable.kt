package com.renvodor.userEvents.viewModels

import app.common.diff.recycler.dispatchDiff

internal class SetItemAndSortRunnable(private val item: FoundRequestItemViewModel,
                                     private val position: Int,
                                     private val list: List<FoundRequestItemViewModel>,
                                     private val outer: FoundRequestsViewModel
) : Runnable {
    /**
     * Stores item at position, re-sorts newest first, then dispatches the diff from list to the
     * new items. position must be in range.
     */
    override fun run() {
        outer.items[position] = item
        if (outer.items.size > 1) {
            outer.items.sortWith(ViewModelDateComparator())
        }

        outer.adapter.dispatchDiff(list, outer.items)
    }
}
