/*
 * Covers the settings screen, opened from the profile tab. The language row opens a single-choice
 * dialog; the choice is saved on the server and in the user holder and relocalises the screen. A
 * failed save, or a confirmed deletion, restarts at the splash with the task cleared. The licence
 * and privacy rows show a web view dialog and a view intent. row() finds rows by their position
 * inside the content view's first child, so a change of layout order changes which row each index
 * reaches.
 */
package com.renvodor.settings

import android.app.AlertDialog
import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import app.ui.binding.ProfileMainBinding
import com.google.firebase.auth.FirebaseAuth
import com.renvodor.AppTest
import com.renvodor.allViews
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.common.services.ServiceLocator
import com.renvodor.logon.activities.SplashScreenActivity
import com.renvodor.mainHolder.activities.MainFragmentHolderActivity
import com.renvodor.settings.activities.SettingsActivity
import com.renvodor.userProfile.ownProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

class SettingsTest : AppTest() {

    /** The profile tab's menu button, as the user taps it; returns the settings screen it opens. */
    private fun openSettings(main: MainFragmentHolderActivity): SettingsActivity {
        // The button is reached through the profile fragment's data binding. The started
        // SettingsActivity is then taken through opened().
        DataBindingUtil.getBinding<ProfileMainBinding>(main.ownProfile().requireView())!!.settingsButton.performClick()
        return opened(SettingsActivity::class.java)
    }

    /** Rows: 0 language, 1 licences, 2 privacy policy, 3 delete profile. */
    private fun row(settings: SettingsActivity, index: Int): TextView =
        (settings.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(index) as TextView

    private fun openLanguageDialog(settings: SettingsActivity): AlertDialog {
        row(settings, 0).performClick()
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    private fun languages(dialog: AlertDialog) =
        (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() }

    @Test
    fun choosingALanguageSavesItOnTheServerAndInTheHolder() {
        val main = signIn("Lena")
        val settings = openSettings(main)
        assertEquals("English", row(settings, 0).text.toString())

        val dialog = openLanguageDialog(settings)
        assertEquals(listOf("English", "Русский"), languages(dialog))
        // Position 0 checked means the current language is preselected. clickOnItem(1) then picks
        // the second entry.
        assertEquals(0, dialog.listView.checkedItemPosition)
        shadowOf(dialog).clickOnItem(1)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val guid = UserInfoHolder.INSTANCE.guid
        waitFor("the new locale on the server") { api("GET", "users/$guid").second.contains("\"Locale\":\"ru\"") }
        // The holder stores the language code, not the label.
        assertEquals("ru", UserInfoHolder.INSTANCE.locale)
        // Opened again, the settings screen is in the new language, shows it and preselects it.
        val again = openSettings(main)
        // The first locale of the reopened screen's configuration shows the saved language was
        // applied when it was created.
        assertEquals("ru", again.resources.configuration.locales[0].language)
        assertEquals("Русский", row(again, 0).text.toString())
        assertEquals(1, openLanguageDialog(again).listView.checkedItemPosition)
    }

    @Test
    fun aLanguageNotInTheListShowsAsEnglishWithNothingPreselectedAndOkChoosesEnglish() {
        // The German default applies only during sign-in, so registration stores "de". The finally
        // block restores it even if sign-in fails, so later tests do not inherit it.
        Locale.setDefault(Locale.GERMANY)
        val main = try { signIn("Hans") } finally { Locale.setDefault(Locale.US) }
        assertEquals("de", UserInfoHolder.INSTANCE.locale)

        val settings = openSettings(main)
        assertEquals("English", row(settings, 0).text.toString())
        val dialog = openLanguageDialog(settings)
        // -1 is ListView's INVALID_POSITION, meaning nothing is checked. OK with nothing checked
        // then saves English, as the server shows next.
        assertEquals(-1, dialog.listView.checkedItemPosition)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val guid = UserInfoHolder.INSTANCE.guid
        waitFor("English on the server") { api("GET", "users/$guid").second.contains("\"Locale\":\"en\"") }
        assertEquals("en", UserInfoHolder.INSTANCE.locale)
    }

    @Test
    fun aFailedSaveOfTheLanguageRestartsAtTheSplash() {
        val settings = openSettings(signIn("Vera"))
        // The profile is gone from the server (deleted from another device), so the save fails.
        api("PATCH", "users/${UserInfoHolder.INSTANCE.guid}/delete-profile", "\"\"")

        val dialog = openLanguageDialog(settings)
        shadowOf(dialog).clickOnItem(1)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val splash = startedActivity(SplashScreenActivity::class.java)
        // The bitwise test checks that FLAG_ACTIVITY_CLEAR_TASK is among the intent's flags.
        assertTrue(splash.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun licencesAndPrivacyPolicyRows() {
        val settings = openSettings(signIn("Lars"))

        row(settings, 1).performClick()
        val licences = ShadowDialog.getLatestDialog()
        assertTrue(licences.isShowing)
        val notices = licences.window!!.decorView.allViews().filterIsInstance<WebView>().first()
        // The licence notices are loaded into the dialog's WebView as data, and the Gson library's
        // name in that data shows the notices were loaded.
        assertTrue(shadowOf(notices).lastLoadDataWithBaseURL.data.contains("Gson"))

        row(settings, 2).performClick()
        val link = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        // The privacy row hands the policy address to an ACTION_VIEW intent.
        assertEquals("https://legal.example/view/notice", link.dataString)
    }

    @Test
    fun deletingTheProfileRemovesItFromTheServerAndReturnsToTheSplash() {
        val settings = openSettings(signIn("Dora"))
        val guid = UserInfoHolder.INSTANCE.guid
        val configs = ServiceLocator.getServiceProvider().userConfigManager
        // The config must be saved first, so the later isLoggedIn check shows deletion changed it
        // rather than finding nothing.
        waitFor("the user config") { !configs.loadUserConfig(guid).isFailure }

        row(settings, 3).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val splash = startedActivity(SplashScreenActivity::class.java)
        assertTrue(splash.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals(404, api("GET", "users/$guid").first)
        assertFalse(configs.loadUserConfig(guid).value.isLoggedIn)
        assertNull(FirebaseAuth.getInstance().currentUser)
        // The holder reset can come after the splash start, hence a wait instead of a direct
        // assertion.
        waitFor("the session reset") { !UserInfoHolder.initialised }
    }

    @Test
    fun declinedDeletionKeepsTheProfile() {
        val settings = openSettings(signIn("Nina"))
        val guid = UserInfoHolder.INSTANCE.guid

        row(settings, 3).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Idling runs anything the negative click queued, so a late deletion or navigation would
        // show in the checks below.
        shadowOf(android.os.Looper.getMainLooper()).idle()

        assertEquals(200, api("GET", "users/$guid").first)
        assertTrue(UserInfoHolder.initialised)
        assertNotNull(FirebaseAuth.getInstance().currentUser)
        assertNull(shadowOf(settings).nextStartedActivity)
    }
}
