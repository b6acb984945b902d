/*
 * Swaps the owner's items for newItems, sorts them newest first, then dispatches the adapter diff
 * against a snapshot taken before clearing.
 */
package com.renvodor.userEvents.viewModels

import app.common.diff.recycler.dispatchDiff

internal class ReplaceAndSortRunnable(private val owner: FoundRequestsViewModel, private val newItems: List<FoundRequestItemViewModel>) : Runnable {
    override fun run() {
        val oldList = owner.items.toList()
        owner.items.clear()
        owner.items.addAll(newItems)

        if (owner.items.size > 1) {
            owner.items.sortWith(ViewModelDateOrderComparator())
        }

        owner.adapter.dispatchDiff(oldList, owner.items)
    }
}
