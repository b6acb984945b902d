/*
 * Orders rows by date, newest first, because compareValues receives the second argument's date
 * first.
 */
package com.renvodor.userEvents.viewModels

import java.util.Comparator

class ViewModelDateComparator : Comparator<FoundRequestItemViewModel> {
        override fun compare(o: FoundRequestItemViewModel, o1: FoundRequestItemViewModel): Int {
            return compareValues(o1.date,o.date)
        }
    }
