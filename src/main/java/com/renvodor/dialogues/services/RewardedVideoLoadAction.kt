/*
 * Callable that loads a rewarded video ad on the controller's ad object, using the unit id from
 * resources; that ad must be non-null.
 */
package com.renvodor.dialogues.services

import com.google.android.gms.ads.AdRequest
import com.renvodor.R

internal class RewardedVideoLoadAction(private val controller: RewardedVideoAdController) : () -> Unit {

    override fun invoke() {
        loadRewardedVideoAd()
    }

    fun loadRewardedVideoAd() {
        controller.ad!!.loadAd(
            controller.appResources.getString(R.string.rewarded_video_id),
            AdRequest.Builder().build())
    }
}
