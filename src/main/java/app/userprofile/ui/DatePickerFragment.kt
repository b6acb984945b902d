/*
 * Shows a date picker dialog that opens on today's date but limits selection to dates at least 18
 * years before now. It reports the chosen day to a listener as a Date at local midnight. The
 * listener must be set through newInstance or setListener before a date is picked, since reading
 * the unset lateinit field throws.
 */
package app.userprofile.ui

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker

import androidx.fragment.app.DialogFragment

import java.util.Calendar
import java.util.Date

class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

    private lateinit var datePickerFragmentListener : DatePickerFragmentListener

    companion object {

        fun newInstance(listener: DatePickerFragmentListener): DatePickerFragment {
            val datePickerFragment = DatePickerFragment()
            datePickerFragment.setListener(listener)
            return datePickerFragment
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)
        val datePickerDialog = DatePickerDialog(activity, this, year, month, day)
        val datePicker = datePickerDialog.datePicker
        val minAgePrefCal = Calendar.getInstance()
        minAgePrefCal.add(Calendar.YEAR, -18)
        // maxDate takes epoch milliseconds, so later days cannot be chosen; the lower bound is
        // left at the picker's default.
        datePicker.maxDate = minAgePrefCal.time.time
        return datePickerDialog
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
        val calendar = Calendar.getInstance()
        // The month from the dialog is zero-based, as Calendar expects. set() leaves MILLISECOND
        // untouched, so the Date keeps the current millisecond value.
        calendar.set(year, month, day, 0, 0, 0)
        datePickerFragmentListener.onDateSelected(calendar.time)
    }

    fun setListener(listener: DatePickerFragmentListener) {
        datePickerFragmentListener = listener
    }

    interface DatePickerFragmentListener {
        fun onDateSelected(date: Date)
    }
}
