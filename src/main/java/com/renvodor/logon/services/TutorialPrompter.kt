/*
 * Shows the tutorial text as a long toast on the app context, then saves the user config with
 * tutorialShown set to true.
 */
package com.renvodor.logon.services

import android.widget.Toast
import com.renvodor.R
import com.renvodor.base.App
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.common.services.ServiceLocator

/**
 * Shows the first-run hint and records in the user config that it was shown, so it shows once.
 */
class TutorialPrompter {
    fun show() {
        Toast.makeText(App.INSTANCE, R.string.tutorial_text, Toast.LENGTH_LONG).show()
        ServiceLocator.getServiceProvider().userConfigManager.saveUserConfig(UserInfoHolder.INSTANCE, tutorialShown = true)
    }
}
