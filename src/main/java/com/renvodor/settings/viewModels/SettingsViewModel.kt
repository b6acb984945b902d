/*
 * Handles the settings screen's actions. Licenses and the privacy policy go straight to the UI
 * controller, and profile deletion is wrapped in a confirmation dialog. Language choice uses an
 * ordered map from locale codes to display names. The dialog's item positions come from that map's
 * order, and the chosen position is mapped back to a code through the same order.
 */
package com.renvodor.settings.viewModels

import android.content.res.Resources
import com.renvodor.R
import com.renvodor.base.App
import com.renvodor.common.services.LanguageService
import com.renvodor.common.services.MainUiController
import com.renvodor.common.services.contracts.ServiceProvider
import com.renvodor.userProfile.services.UserProfileService

class SettingsViewModel(appServices: ServiceProvider) {

    private val userProfileService: UserProfileService = appServices.userProfileService
    private val uiController: MainUiController = appServices.displayManager
    private val languageService: LanguageService = appServices.languageService

    /**
     * Looked up on App at every access, not stored.
     */
    private val resources: Resources
        get() = App.INSTANCE.resources

    private val languages: LinkedHashMap<String, String>

    init {
        // The insertion order is the dialog order, so "en" is index 0 and "ru" is index 1.
        languages = linkedMapOf("en" to "English", "ru" to "Русский")
    }

    fun showLicenses() {
        uiController.showLicenses()
    }

    fun openPrivacyPolicy() {
        uiController.openPrivacyPolicy()
    }

    fun confirmDeleteProfile() {
        val question = resources.getString(R.string.delete_profile_confirmation)
        // deleteProfile is handed over as the dialog's callback and is not called here.
        uiController.showConfirmDialog(question) {
            userProfileService.deleteProfile()
        }
    }

    fun getCurrentLanguageName(): String {
        // Any locale code that isn't in the map shows as "English".
        return languages[languageService.currentLocale] ?: "English"
    }

    fun chooseLanguage() {
        val langArrayString = ArrayList<CharSequence>()

        for (lang in languages.values) {
            langArrayString.add(lang)
        }

        var langArrayCode = ArrayList<String>()
        for (pair in languages.entries) {
            langArrayCode.addAll(arrayListOf(pair.key))
        }

        // For "ru" this gives 1; for a locale code that isn't in the map it gives -1.
        val checkedItem = langArrayCode.indexOf(languageService.currentLocale)

        val langArrayStringArray = langArrayString.toTypedArray()
        val selectLanguageMessage = resources.getString(R.string.language_dialog_title)
        uiController.showSingleChoiceDialog(
            langArrayStringArray,
            checkedItem,
            selectLanguageMessage,
            "Ok"
        ) {
            // it is the selected position, so picking index 1 passes "ru" to changeLocale.
            languageService.changeLocale(languages.entries.elementAt(it).key)
        }
    }
}
