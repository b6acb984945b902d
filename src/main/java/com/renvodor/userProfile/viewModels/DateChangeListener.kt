/*
 * Adapts the date picker's listener callback by forwarding each selected date to the owning
 * UserProfileViewModel.
 */
package com.renvodor.userProfile.viewModels

import app.userprofile.ui.DatePickerFragment
import java.util.Date

class DateChangeListener internal constructor(private val owner: UserProfileViewModel) : DatePickerFragment.DatePickerFragmentListener {

    override fun onDateSelected(date: Date) {
        owner.onDateSelected(date)
    }
}
