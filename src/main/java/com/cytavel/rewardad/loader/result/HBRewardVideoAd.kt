/*
 * Wraps a loaded ad behind an SDK adapter interface. The wrapper tracks release itself and asks
 * the adapter whether its ad is still cached; a successful request pairs the slot with the raw ad.
 */
package com.cytavel.rewardad.loader.result

import android.app.Activity
import com.cytavel.rewardad.AdSlot
import com.cytavel.rewardad.loader.IOnRewardVideoAdInteractionListener
import com.cytavel.rewardad.loader.adapter.INativeAdAdapter

interface IRewardVideoAdAdapter {
    fun isCached(): Boolean
    fun release()
    fun show(activity: Activity, listener: IOnRewardVideoAdInteractionListener)
}

class SuccessResult(val adSlot: AdSlot, val ad: Any)

/** A loaded reward video: shown through its SDK adapter, usable while cached and not released. */
class HBRewardVideoAd(private val adapter: IRewardVideoAdAdapter) {
    private var nativeAdapter: INativeAdAdapter? = null
    private var released = false

    fun setAdapter(adapter: INativeAdAdapter?) {
        nativeAdapter = adapter
    }

    fun getAdapter(): INativeAdAdapter? = nativeAdapter

    /**
     * Once release has run this stays false, even if the adapter still reports a cached ad.
     */
    fun isAvailable(): Boolean = !released && adapter.isCached()

    fun show(activity: Activity, listener: IOnRewardVideoAdInteractionListener) = adapter.show(activity, listener)

    fun release() {
        released = true
        adapter.release()
    }
}
