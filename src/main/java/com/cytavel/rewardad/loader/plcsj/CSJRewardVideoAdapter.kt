/*
 * Connects one reward video request to the TTAdSdk. load checks the slot id and the context,
 * initializes the SDK through CSJSDKModule if needed, and then asks the SDK for a vertical reward
 * video, with this object as the load listener. When the ad loads, it is wrapped in an
 * HBRewardVideoAd whose show hook registers this object as the SDK interaction listener, and
 * success is reported. When the SDK reports the video cached, the wrapper is marked cached and
 * completion is reported. SDK interaction callbacks go to whichever listener the last show call
 * supplied.
 */
package com.cytavel.rewardad.loader.plcsj

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.cytavel.rewardad.configs.module.IModuleInitCallback
import com.cytavel.rewardad.configs.module.SDKType
import com.cytavel.rewardad.ext.logError
import com.cytavel.rewardad.ext.logInfo
import com.cytavel.rewardad.loader.IOnRewardVideoAdInteractionListener
import com.cytavel.rewardad.loader.adapter.BaseRewardVideoAdAdapter
import com.cytavel.rewardad.loader.adapter.DefNativeAdAdapterImpl
import com.cytavel.rewardad.loader.adapter.INativeAdAdapter
import com.cytavel.rewardad.loader.request.IOnAdRequestListener
import com.cytavel.rewardad.loader.request.ReqInfo
import com.cytavel.rewardad.loader.result.HBRewardVideoAd
import com.cytavel.rewardad.loader.result.IRewardVideoAdAdapter
import com.cytavel.rewardad.loader.result.SuccessResult

//穿山甲激励视频适配器实现
class CSJRewardVideoAdapter(
    context: Context, //上下文
    private val reqInfo: ReqInfo,//该适配器处理的广告信息
    private val requestListener: IOnAdRequestListener, //请求监听
) : BaseRewardVideoAdAdapter(context), TTAdNative.RewardVideoAdListener, TTRewardVideoAd.RewardAdInteractionListener {

    //广告位统一信息
    private val adSlot = reqInfo.adSlot
    //广告是否被缓存
    private var cached = false
    //广告交互监听
    private var interactionListener: IOnRewardVideoAdInteractionListener? = null
    //适配器适配器
    private var nativeAdapter: INativeAdAdapter? = null

    override fun load() {
        // The error codes tell failures apart: -3001 for a blank slot id, -3002 for an SDK init
        // failure, -3003 for an SDK load error and -3004 for a collected context.
        if (adSlot.slotId.isBlank()) {
            logError("穿山甲 slotId 不能为空")
            requestListener.onReqFailed(reqInfo, SDKType.TYPE_CSJ, -3001, "穿山甲 slotId 为空")
            return
        }

        val context = getContext()

        if (null == context) {
            logError("context 被释放")
            requestListener.onReqFailed(reqInfo, SDKType.TYPE_CSJ, -3004, "context 被释放")
            return
        }

        if (!CSJSDKModule.isInitialized()) {
            // init receives the application context. The request's own context is captured for the
            // later load, so it stays strongly held until the init callback runs.
            CSJSDKModule.initSdk(context.applicationContext, object : IModuleInitCallback {
                override fun onInitSuccess() {
                    loadAd(context)
                }

                override fun onInitFailed(code: Int, message: String) {
                    logError("穿山甲SDK初始化失败")
                    requestListener.onReqFailed(reqInfo, SDKType.TYPE_CSJ, -3002, "穿山甲 SDK 初始化失败: $code : $message")
                }
            })
        } else {
            loadAd(context)
        }
    }

    private fun loadAd(context: Context) {
        val slot = com.bytedance.sdk.openadsdk.AdSlot.Builder().setCodeId(adSlot.slotId)
            .setExpressViewAcceptedSize(500F, 500F).setImageAcceptedSize(1080, 1920).setOrientation(TTAdConstant.VERTICAL).build()
        // Results come back through onError, onRewardVideoAdLoad and onRewardVideoCached on this
        // object.
        TTAdSdk.getAdManager().createAdNative(context).loadRewardVideoAd(slot, this)
    }

    /******************************************   穿山甲 加载回调   ***********************************************/

    override fun onError(code: Int, message: String?) {
        requestListener.onReqFailed(reqInfo, SDKType.TYPE_CSJ, -3003, "$code: $message")
    }

    override fun onRewardVideoAdLoad(rewardVideoAd: TTRewardVideoAd?) {
        nativeAdapter = DefNativeAdAdapterImpl(adSlot)
        val hbAd = HBRewardVideoAd(object : IRewardVideoAdAdapter {
            // Reads the adapter's flag at call time, so the wrapper reports true once
            // onRewardVideoCached has run.
            override fun isCached() = cached

            override fun release() {
                rewardVideoAd?.setRewardAdInteractionListener(null)
                rewardVideoAd?.setDownloadListener(null)
                interactionListener = null
            }

            override fun show(activity: Activity, listener: IOnRewardVideoAdInteractionListener) {
                // The listener is stored before the checks, so a show that returns early still
                // replaces it.
                interactionListener = listener
                if (activity.isFinishing || activity.isDestroyed || null == rewardVideoAd) return
                // Set here rather than at load, so SDK interaction events reach this adapter only
                // for ads that were actually shown.
                rewardVideoAd.setRewardAdInteractionListener(this@CSJRewardVideoAdapter)
                when (rewardVideoAd.interactionType) {
                    TTAdConstant.INTERACTION_TYPE_DOWNLOAD -> {}
                    else -> {}
                }
                rewardVideoAd.showRewardVideoAd(activity)
            }
        }).apply {
            setAdapter(nativeAdapter)
        }
        // Success is reported before caching, and the loader keeps the ad pending until
        // onReqComplete.
        requestListener.onReqSuccess(reqInfo, SuccessResult(adSlot, hbAd))
    }

    override fun onRewardVideoCached() {
        // Completion is reported only from here, so an ad that loads but never caches stays
        // pending in the loader.
        cached = true
        requestListener.onReqComplete(reqInfo)
        nativeAdapter?.onCached()
    }

    fun onRewardVideoCached(ad: TTRewardVideoAd?) {
    }


    /******************************************   穿山甲 交互回调   ***********************************************/

    override fun onAdShow() {
        interactionListener?.onAdShow()
    }

    override fun onAdVideoBarClick() {
        interactionListener?.onAdVideoBarClick()
    }

    override fun onAdClose() {
        interactionListener?.onAdClose()
    }

    override fun onVideoComplete() {
    }

    override fun onVideoError() {
    }

    override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?, code: Int, msg: String?) {
        logInfo("穿山甲 >> onRdVerify($rewardVerify, $rewardAmount, $rewardName, $code, $msg)")
        // Only the verify flag is passed on; the amount, name and code are just logged.
        interactionListener?.onRewardVerify(rewardVerify)
    }

    fun onRewardArrived(rewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {
        logInfo("穿山甲 >> onRewardArrived($rewardValid, $rewardType, $extraInfo)")
    }

    override fun onSkippedVideo() {
    }

}
