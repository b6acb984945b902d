package com.renvodor.logon.services

import android.widget.Toast
import com.renvodor.base.App
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.common.services.ServiceLocator

/**
 * Shows the first-run hint and records in the user config that it was shown, so it shows once.
 */
class TutorialPrompter {
    fun show() {
        Toast.makeText(App.INSTANCE, "Find people on the map, tell them you found them and chat with them.", Toast.LENGTH_LONG).show()
        ServiceLocator.getServiceProvider().userConfigManager.saveUserConfig(UserInfoHolder.INSTANCE, tutorialShown = true)
    }
}
