/*
 * Defines the contracts for reward video ads: a loader loads with a listener that hears load
 * results, readiness and the shown ad's events, then shows or destroys the ad.
 */
package com.cytavel.rewardad.loader

import android.app.Activity

interface IOnRewardVideoAdInteractionListener {
    fun onAdShow()
    fun onAdClose()
    fun onAdVideoBarClick()
    fun onRewardVerify(rewardVerify: Boolean)
}

interface IRewardVideoAdListener : IOnRewardVideoAdInteractionListener {
    fun onAdLoaded()
    fun onAdLoadFailed(code: Int, message: String?)
    /** The ad is cached and can be shown. */
    fun onAdReady()
}

interface IRewardVideoAdLoader {
    fun isReady(): Boolean
    fun show(activity: Activity)
    fun load(adListener: IRewardVideoAdListener?)
    fun destroy()
}
