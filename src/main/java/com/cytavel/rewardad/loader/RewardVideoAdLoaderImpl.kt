/*
 * Loads reward video ads for one AdSlot and shows them on request. load starts a request whose
 * callbacks create a platform adapter and store each successful ad in pendingAds under its
 * ReqInfo. When that request completes, the ad moves to the readyAds queue. show takes the head of
 * the queue as currentAd and passes this object as the interaction listener, so each interaction
 * reaches the ad's adapter first and then the caller's listener. destroy releases ready, pending
 * and current ads, and it also runs when the owning lifecycle is destroyed.
 */
package com.cytavel.rewardad.loader

import android.app.Activity
import android.content.Context
import com.cytavel.rewardad.AdSlot
import com.cytavel.rewardad.configs.module.SDKType
import com.cytavel.rewardad.ext.logInfo
import com.cytavel.rewardad.loader.adapter.RewardVideoAdapterFactory
import com.cytavel.rewardad.loader.request.AdRequester
import com.cytavel.rewardad.loader.request.ReqInfo
import com.cytavel.rewardad.loader.result.HBRewardVideoAd
import com.cytavel.rewardad.loader.result.SuccessResult
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ConcurrentHashMap

class RewardVideoAdLoaderImpl(
    context: Context,
    private val adSlot: AdSlot
) : BaseLifecycle(context), IOnRewardVideoAdInteractionListener, IRewardVideoAdLoader {

    //缓存中
    private val pendingAds = ConcurrentHashMap<ReqInfo, HBRewardVideoAd>()

    //可以展示的广告
    private val readyAds = ArrayBlockingQueue<HBRewardVideoAd>(1024)

    private var currentAd: HBRewardVideoAd? = null

    private var listener: IRewardVideoAdListener? = null

    /**
     * Only the head is checked, so an unavailable head makes this false even when later ads are
     * valid.
     */
    override fun isReady(): Boolean {
        //判断广告有效性,有效返回true, 否则false
        return !readyAds.isEmpty() && readyAds.peek().isAvailable()
    }

    override fun show(activity: Activity) {
        if (isReady()) {
            // poll removes the ad, so each ready ad is shown at most once from this queue.
            currentAd = readyAds.poll()
            currentAd?.show(activity, this)
        } else {
            logInfo("没有可以展示的广告")
        }
    }

    override fun load(adListener: IRewardVideoAdListener?) {
        // Replaces any earlier listener, so ads from earlier loads report their interactions to
        // this one.
        this.listener = adListener
        object : AdRequester() {
            override fun onReqComplete(reqInfo: ReqInfo) {
                super.onReqComplete(reqInfo)
                // A completion with no stored success result is ignored, for example after destroy
                // has cleared the map.
                if (!pendingAds.containsKey(reqInfo)) return
                //移动到可用广告列表中
                val ad = pendingAds[reqInfo]!!
                readyAds.offer(ad)
                //移出缓存广告列表
                pendingAds.remove(reqInfo)
                //广告可用
                adListener?.onAdReady()
            }

            override fun onReqStart(reqInfo: ReqInfo) {
                getContext()?.let {
                    RewardVideoAdapterFactory.createAdapter(it, reqInfo, this).load()
                }
            }

            override fun onReqSuccess(reqInfo: ReqInfo, successResult: SuccessResult) {
                super.onReqSuccess(reqInfo, successResult)
                // onAdLoaded means the ad was fetched but is not yet playable; onAdReady follows
                // when the request completes.
                pendingAds[reqInfo] = successResult.ad as HBRewardVideoAd
                //加载成功
                adListener?.onAdLoaded()
            }

            override fun onReqFailed(reqInfo: ReqInfo, sdkType: SDKType, code: Int, message: String?) {
                super.onReqFailed(reqInfo, sdkType, code, message)
                //加载失败
                adListener?.onAdLoadFailed(code, message)
            }
        }.request(ReqInfo(adSlot))
    }

    override fun onAdShow() {
        currentAd?.let {
            it.getAdapter()?.onAdShow()
        }
        listener?.onAdShow()
    }

    override fun onAdClose() {
        currentAd?.let {
            it.getAdapter()?.onAdClose()
        }
        listener?.onAdClose()
    }

    override fun onAdVideoBarClick() {
        currentAd?.let {
            it.getAdapter()?.onAdVideoBarClick()
        }
        listener?.onAdVideoBarClick()
    }

    override fun onRewardVerify(rewardVerify: Boolean) {
        currentAd?.let {
            it.getAdapter()?.onRewardVerify(rewardVerify)
        }
        listener?.onRewardVerify(rewardVerify)
    }

    /**
     * A lifecycle destroy also clears the listener, while a direct destroy call keeps it for later
     * loads.
     */
    override fun onDestroy() {
        super.onDestroy()
        destroy()
        listener = null
    }

    override fun destroy() {
        // Each ad is released before the collections are cleared so it can detach its SDK
        // listeners. currentAd is released separately because show already took it out of
        // readyAds.
        if (!readyAds.isNullOrEmpty()) {
            for (item in readyAds) {
                item.release()
            }
        }
        readyAds.clear()
        if (!pendingAds.isNullOrEmpty()) {
            for (item in pendingAds) {
                item.value.release()
            }
        }
        pendingAds.clear()
        currentAd?.release()
        currentAd = null
    }
}
