/*
 * Provides adapter bases and a reporting adapter. The base keeps its context weakly, and the
 * default adapter sends each ad step as a HiUBT event tagged with the slot's fields.
 */
package com.cytavel.rewardad.loader.adapter

import android.content.Context
import com.cytavel.hiubt.HiUBT
import com.cytavel.rewardad.AdSlot
import java.lang.ref.WeakReference

interface IRewardVideoAdapter {
    fun load()
}

abstract class BaseRewardVideoAdAdapter(context: Context) : IRewardVideoAdapter {
    /**
     * Weakly held, so getContext returns null once the context is collected, and callers must
     * handle that.
     */
    private val contextRef = WeakReference(context)

    protected fun getContext(): Context? = contextRef.get()
}

/** Hears what happens to a shown ad, on top of the loader's own listener. */
interface INativeAdAdapter {
    fun onCached()
    fun onAdShow()
    fun onAdClose()
    fun onAdVideoBarClick()
    fun onRewardVerify(rewardVerify: Boolean)
}

/** Reports each step of a slot's ad (cached, shown, clicked, closed, reward verified). */
class DefNativeAdAdapterImpl(private val adSlot: AdSlot) : INativeAdAdapter {
    private fun track(eventId: String, extra: Map<String, Any?> = emptyMap()) {
        // The event fields come from the slot, and extra is added last, so a key in extra replaces
        // a slot field of the same name. For example, verify is added only for the verify event.
        HiUBT.getInstance().trackEvent(eventId, "reward_ad", mapOf(
            "taskCode" to adSlot.taskCode, "sceneNameEn" to adSlot.sceneNameEn,
            "subSceneNameEn" to adSlot.subSceneNameEn, "slotId" to adSlot.slotId,
            "sdkType" to adSlot.sdkType.type
        ) + extra)
    }

    override fun onCached() = track("reward_ad_cached")

    override fun onAdShow() = track("reward_ad_show")

    override fun onAdClose() = track("reward_ad_close")

    override fun onAdVideoBarClick() = track("reward_ad_click")

    override fun onRewardVerify(rewardVerify: Boolean) = track("reward_ad_verify", mapOf("verify" to rewardVerify))
}
