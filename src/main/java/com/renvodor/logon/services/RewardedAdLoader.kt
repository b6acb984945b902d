/*
 * Runnable that initializes Mobile Ads with the app id from resources, then gets the
 * rewarded-video ad instance for the logon activity and hands it to the app-wide rewarded video
 * service.
 */
package com.renvodor.logon.services

import com.google.android.gms.ads.MobileAds
import com.renvodor.R
import com.renvodor.common.services.ServiceLocator

class RewardedAdLoader(private val owner: LogonService) : Runnable {
    override fun run() {
        MobileAds.initialize(
            owner.activity,
            owner.appResources.getString(R.string.ads_app_id)
        )

        val rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(owner.activity)

        ServiceLocator.getServiceProvider()
            .rewardedVideoService.setAd(rewardedVideoAd)
    }
}
