/*
 * Diffs two lists on the calling thread and sends the resulting inserts, removals, moves and
 * changes to this adapter.
 */
package app.common.diff.recycler

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.common.diff.DiffItem
import app.common.diff.ListDiffCallback

fun <VH : RecyclerView.ViewHolder, T : DiffItem<T>> RecyclerView.Adapter<VH>.dispatchDiff(oldList: List<T>,
                                                                                          newList: List<T>) {
    val diffResult = DiffUtil.calculateDiff(ListDiffCallback(oldList, newList))
    diffResult.dispatchUpdatesTo(this)
}
