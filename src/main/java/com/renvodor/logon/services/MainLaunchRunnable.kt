/*
 * Runnable that opens the main fragment-holder screen from the logon activity, then finishes the
 * logon activity so back does not return to it.
 */
package com.renvodor.logon.services

import android.content.Intent
import com.renvodor.mainHolder.activities.MainFragmentHolderActivity

class MainLaunchRunnable(private val owner: LogonService) : Runnable {
    override fun run() {
        val intent = Intent(owner.activity, MainFragmentHolderActivity::class.java)
        owner.activity.startActivity(intent)
        owner.activity.finish()
    }
}
