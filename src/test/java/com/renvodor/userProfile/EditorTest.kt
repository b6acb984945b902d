/*
 * Tests the profile editor. It is opened from the own profile's edit button, and its fields are
 * changed through their views. Back saves to the server only when a field differs from what was
 * loaded. Each test reads the saved user back with a GET on its guid and searches the JSON text
 * for the expected field.
 */
package com.renvodor.userProfile

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.renvodor.AppTest
import com.renvodor.allViews
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.mainHolder.activities.MainFragmentHolderActivity
import com.renvodor.userProfile.activities.UserProfileEditorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar

fun AppTest.openEditor(main: MainFragmentHolderActivity): UserProfileEditorActivity {
    // Index 4 is the edit button in the own profile's button row.
    main.profileButton(4).performClick()
    return opened(UserProfileEditorActivity::class.java)
}

class EditorTest : AppTest() {

    private fun UserProfileEditorActivity.views() = window.decorView.allViews()

    /** Back from the editor; true when it closed at once, without saving first. */
    private fun back(editor: UserProfileEditorActivity): Boolean {
        editor.onBackPressed()
        // Read before waiting, so a save that delays finishing shows up as false.
        val closedAtOnce = editor.isFinishing
        // Lets any save finish before the caller reads the server.
        waitFor("the editor closed") { editor.isFinishing }
        return closedAtOnce
    }

    /**
     * Returns only the response body; tests match raw JSON fragments such as "Name":"..." in it.
     */
    private fun me(): String = api("GET", "users/${UserInfoHolder.INSTANCE.guid}").second

    @Test
    fun anEditedNameIsSavedOnBack() {
        val main = signIn("Una")
        val editor = openEditor(main)
        // single() fails the test unless the editor has exactly one EditText, the name.
        val name = editor.views().filterIsInstance<EditText>().single()
        assertEquals("Una", name.text.toString())
        name.setText("Una Berg")

        assertFalse(back(editor))
        assertTrue(me().contains(""""Name":"Una Berg""""))
        // The profile is checked for the new name only after the main screen goes through pause
        // and resume.
        mainScreen.pause().resume()
        waitFor("the new name on the profile") { main.ownProfile().requireView().textView("Una Berg") != null }
    }

    @Test
    fun backSavesOnlyWhenSomethingChanged() {
        val main = signIn("Vera")
        var editor = openEditor(main)
        val name = editor.views().filterIsInstance<EditText>().single()
        name.setText("Vera Lind")
        // Setting the name back to the loaded value leaves nothing changed, so back closes at once
        // without saving.
        name.setText("Vera")
        assertTrue(back(editor))

        editor = openEditor(main)
        // The two radio buttons are taken in view order; a new user starts with the first one
        // checked.
        val (male, female) = editor.views().filterIsInstance<RadioButton>()
        assertTrue(male.isChecked)
        female.performClick()
        assertFalse(back(editor))
        // Choosing the second radio button saves Gender 2.
        assertTrue(me().contains(""""Gender":2"""))
    }

    @Test
    fun theBirthDateIsAtLeast18YearsAgo() {
        val main = signIn("Wim")
        val editor = openEditor(main)
        // The birth date field is found by its hint, since its text is empty before a date is
        // chosen.
        editor.views().filterIsInstance<TextView>().first { it.hint == "Birth date" }.performClick()
        lateinit var picker: DatePickerDialog
        waitFor("the date picker") {
            // The fragment's dialog does not exist at first, so the block returns false until it
            // does.
            val shown = editor.supportFragmentManager.findFragmentByTag("datePicker") as DialogFragment?
            picker = shown?.dialog as DatePickerDialog? ?: return@waitFor false
            true
        }
        // Eighteen years before now, e.g. year Y gives year Y - 18 with the same month and day;
        // the picker's maximum and its preselected day must both equal it.
        val latest = Calendar.getInstance().apply { add(Calendar.YEAR, -18) }
        // Only year, month and day are compared, because maxDate and latest carry different times
        // of day.
        val day = { c: Calendar -> Triple(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)) }
        val max = Calendar.getInstance().apply { timeInMillis = picker.datePicker.maxDate }
        assertEquals(day(latest), day(max))
        assertEquals(day(latest), picker.datePicker.run { Triple(year, month, dayOfMonth) })
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // getDateInstance() uses the default locale's medium date style, which is how the editor
        // must show the date.
        val shown = DateFormat.getDateInstance().format(latest.time)
        waitFor("the chosen date shown") { editor.views().filterIsInstance<TextView>().any { it.text == shown } }
        back(editor)
        // The server's value carries a time part, so only the prefix up to T is matched.
        assertTrue(me().contains(""""DateOfBirth":"${SimpleDateFormat("yyyy-MM-dd").format(latest.time)}T"""))
    }
}
