/*
 * Adapts two lists of DiffItem to DiffUtil by passing each position comparison to the old item's
 * own methods.
 */
package app.common.diff

import androidx.recyclerview.widget.DiffUtil

class ListDiffCallback<T : DiffItem<T>>(private val oldItems: List<T>,
                                        private val newItems: List<T>) : DiffUtil.Callback() {
    override fun getNewListSize(): Int {
        return newItems.size
    }

    /**
     * DiffUtil asks about contents only for pairs that pass this identity check.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition].areItemsTheSame(newItems[newItemPosition])
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition].areContentsTheSame(newItems[newItemPosition])
    }

    override fun getOldListSize(): Int {
        return oldItems.size
    }

}
