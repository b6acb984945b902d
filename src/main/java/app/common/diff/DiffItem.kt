/*
 * Items compare their own identity and contents, so ListDiffCallback can diff lists of them.
 */
package app.common.diff

interface DiffItem<T> {
    fun areItemsTheSame(other: T): Boolean

    fun areContentsTheSame(other: T): Boolean
}
