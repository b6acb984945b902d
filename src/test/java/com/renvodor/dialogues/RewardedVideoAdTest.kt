/*
 * Checks that signing in leaves the rewarded video service holding a loaded ad, and that a chat
 * screen run through its full lifecycle leaves that ad unloaded. The process-wide ad instance is
 * destroyed first, so the loaded state seen later can only come from this sign-in.
 */
package com.renvodor.dialogues

import android.content.Intent
import com.google.android.gms.ads.MobileAds
import com.renvodor.AppTest
import com.renvodor.base.user.UserInfo
import com.renvodor.common.services.ServiceLocator
import com.renvodor.dialogues.activities.DialogActivity
import com.renvodor.dialogues.dataObjects.Dialog
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLog

class RewardedVideoAdTest : AppTest() {

    @Test
    fun afterSignInTheControllerHoldsALoadedRewardedAdThatClosingAChatDestroys() {
        // The process has one rewarded ad; start from it unloaded, whatever an earlier test left.
        MobileAds.getRewardedVideoAdInstance(app).destroy(app)

        signIn("Rita")
        val controller = ServiceLocator.getServiceProvider().rewardedVideoService
        waitFor("the rewarded ad loaded") { controller.ad?.isLoaded == true }
        // The controller listens to the ad: its callback reported the load.
        assertTrue(ShadowLog.getLogsForTag("logger.print reported").any { it.msg.endsWith("onRewardedVideoAdLoaded") })

        registerOtherUser("ad-other-1", "Olga")
        val dialog = Dialog().apply { dialogWithUser = UserInfo().apply { guid = "ad-other-1"; name = "Olga" } }
        val chat = Robolectric.buildActivity(DialogActivity::class.java,
            Intent(app, DialogActivity::class.java).putExtra("dialog", dialog)).setup()
        // Pause, stop and destroy must come in this order because the activity controller moves
        // one lifecycle state at a time. The ad is expected to report not loaded only once destroy
        // has run.
        chat.pause().stop().destroy()
        assertFalse(controller.ad!!.isLoaded)
    }
}
