/*
 * Gives the same newest-first ordering by date, with the arguments passed to compareValues
 * swapped.
 */
package com.renvodor.userEvents.viewModels

import java.util.Comparator

class ViewModelDateOrderComparator : Comparator<FoundRequestItemViewModel> {
    override fun compare(o: FoundRequestItemViewModel, o1: FoundRequestItemViewModel): Int {
        return compareValues(o1.date,o.date)
    }
}
