package com.renvodor.dialogues.services

import android.content.Context
import android.content.res.Resources
import app.common.Logger
import com.google.android.gms.ads.d.b_2
import com.google.android.gms.ads.d.c_2
import com.google.android.gms.ads.d.d_2
import com.renvodor.base.App

class RewardedVideoAdController : d_2 {

    private var ad: c_2? = null

    private var onRewardCallback: (() -> Unit)? = null
    private var onAdLoadedCallback: (() -> Unit)? = null

    private fun getAppResources(): Resources {
        return App.getInstance().resources
    }

    fun pause(c: Context) {
        ad?.b(c)
    }

    fun resume(c: Context) {
        ad?.a(c)
    }

    fun destroy(context: Context) {
        ad?.c(context)
    }

    fun setAd(instance: c_2) {
        ad = instance
        ad!!.a(this)
    }

    override fun L() {
        Logger.log("onRewardedVideoAdLeftApplication")
    }

    override fun P() {
        Logger.log("onRewardedVideoAdClosed")
    }

    override fun a(reward: b_2?) {
        Logger.log("onRewarded")
        onRewardCallback?.invoke()
    }

    override fun b(errorCode: Int) {
        Logger.log("onRewardedVideoAdFailedToLoad")
    }

    override fun Q() {
        Logger.log("onRewardedVideoAdOpened")
    }

    override fun T() {
        Logger.log("onRewardedVideoAdLoaded")
        onAdLoadedCallback?.invoke()
    }

    override fun o() {
        Logger.log("onRewardedVideoCompleted")
    }

    override fun n() {
        Logger.log("onRewardedVideoStarted")
    }

}
