/*
 * Connects a RewardedVideoAd to the app. setAd stores the ad, registers this controller as its
 * listener and starts a load through RewardedVideoLoadAction, so pause, resume and destroy do
 * nothing until setAd has run. Every listener event is logged. Only a granted reward and a
 * finished load go further, each invoking its optional callback if one is set.
 */
package com.renvodor.dialogues.services

import android.content.Context
import android.content.res.Resources
import app.common.Logger
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.renvodor.base.App

class RewardedVideoAdController : RewardedVideoAdListener {

    internal var ad: RewardedVideoAd? = null

    private var onRewardCallback: (() -> Unit)? = null
    private var onAdLoadedCallback: (() -> Unit)? = null

    /**
     * Read from App.INSTANCE on every access, not cached.
     */
    internal val appResources: Resources get() {
        return App.INSTANCE.resources
    }

    fun pause(c: Context) {
        ad?.pause(c)
    }

    fun resume(c: Context) {
        ad?.resume(c)
    }

    fun destroy(context: Context) {
        ad?.destroy(context)
    }

    fun setAd(instance: RewardedVideoAd) {
        ad = instance
        // The listener is registered before the load starts so that the load's success or failure
        // reaches this controller.
        ad!!.setRewardedVideoAdListener(this)
        RewardedVideoLoadAction(this).invoke()
    }

    override fun onRewardedVideoAdLeftApplication() {
        Logger.log("onRewardedVideoAdLeftApplication")
    }

    override fun onRewardedVideoAdClosed() {
        Logger.log("onRewardedVideoAdClosed")
    }

    override fun onRewarded(reward: RewardItem?) {
        Logger.log("onRewarded")
        onRewardCallback?.invoke()
    }

    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
        Logger.log("onRewardedVideoAdFailedToLoad")
    }

    override fun onRewardedVideoAdOpened() {
        Logger.log("onRewardedVideoAdOpened")
    }

    override fun onRewardedVideoAdLoaded() {
        Logger.log("onRewardedVideoAdLoaded")
        onAdLoadedCallback?.invoke()
    }

    override fun onRewardedVideoCompleted() {
        Logger.log("onRewardedVideoCompleted")
    }

    override fun onRewardedVideoStarted() {
        Logger.log("onRewardedVideoStarted")
    }

}
