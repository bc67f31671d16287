// Stand-in for the CSJ/Pangle ad SDK (com.bytedance.sdk.openadsdk): init, the ad manager and reward
// video loading. No ad network is reached: a slot with a code id always fills with a local reward
// video that is cached at once; a blank code id answers onError. A shown ad waits for its viewer:
// TTAdSdk.lastShownAd's userWatched()/userClosed() play the viewer's part.
package com.bytedance.sdk.openadsdk

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

object TTAdSdk {
    interface InitCallback {
        fun success()
        fun fail(code: Int, msg: String?)
    }

    var config: TTAdConfig? = null
        private set

    /** The reward video shown last, until its viewer closes it. */
    @JvmStatic
    var lastShownAd: TTRewardVideoAd? = null
        internal set

    @JvmStatic
    fun init(context: Context, config: TTAdConfig, callback: InitCallback?) {
        this.config = config
        callback?.success()
    }

    @JvmStatic
    fun isInitSuccess(): Boolean = config != null

    @JvmStatic
    fun getAdManager(): TTAdManager = TTAdManager
}

object TTAdManager {
    fun createAdNative(context: Context): TTAdNative = TTAdNative()
}

object TTAdConstant {
    const val HORIZONTAL = 2
    const val VERTICAL = 1
    const val TITLE_BAR_THEME_LIGHT = 0
    const val TITLE_BAR_THEME_DARK = 1
    const val INTERACTION_TYPE_BROWSER = 2
    const val INTERACTION_TYPE_LANDING_PAGE = 3
    const val INTERACTION_TYPE_DOWNLOAD = 4
}

class TTAdConfig private constructor(val appId: String, val appName: String?, val debug: Boolean) {
    class Builder {
        private var appId = ""
        private var appName: String? = null
        private var debug = false
        fun appId(appId: String) = apply { this.appId = appId }
        fun appName(appName: String?) = apply { this.appName = appName }
        fun debug(debug: Boolean) = apply { this.debug = debug }
        fun useTextureView(use: Boolean) = this
        fun titleBarTheme(theme: Int) = this
        fun allowShowNotify(allow: Boolean) = this
        fun directDownloadNetworkType(vararg types: Int) = this
        fun supportMultiProcess(support: Boolean) = this
        fun asyncInit(async: Boolean) = this
        fun build() = TTAdConfig(appId, appName, debug)
    }
}

class AdSlot private constructor(val codeId: String, val orientation: Int) {
    class Builder {
        private var codeId = ""
        private var orientation = TTAdConstant.VERTICAL
        fun setCodeId(codeId: String?) = apply { this.codeId = codeId.orEmpty() }
        fun setOrientation(orientation: Int) = apply { this.orientation = orientation }
        fun setExpressViewAcceptedSize(width: Float, height: Float) = this
        fun setImageAcceptedSize(width: Int, height: Int) = this
        fun build() = AdSlot(codeId, orientation)
    }
}

class TTAdNative internal constructor() {
    interface RewardVideoAdListener {
        fun onError(code: Int, message: String?)
        fun onRewardVideoAdLoad(ad: TTRewardVideoAd?)
        fun onRewardVideoCached()
    }

    /** Answers on the main thread: a filled slot loads then caches; a blank code id is error 40006. */
    fun loadRewardVideoAd(slot: AdSlot, listener: RewardVideoAdListener) {
        Handler(Looper.getMainLooper()).post {
            if (slot.codeId.isBlank()) {
                listener.onError(40006, "code id is blank")
            } else {
                listener.onRewardVideoAdLoad(TTRewardVideoAd(slot))
                listener.onRewardVideoCached()
            }
        }
    }
}

class TTRewardVideoAd internal constructor(val slot: AdSlot) {
    interface RewardAdInteractionListener {
        fun onAdShow()
        fun onAdVideoBarClick()
        fun onAdClose()
        fun onVideoComplete()
        fun onVideoError()
        fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?, code: Int, msg: String?)
        fun onSkippedVideo()
    }

    private var listener: RewardAdInteractionListener? = null
    private var shown = false

    val interactionType: Int = TTAdConstant.INTERACTION_TYPE_LANDING_PAGE

    fun setRewardAdInteractionListener(listener: RewardAdInteractionListener?) {
        this.listener = listener
    }

    fun setDownloadListener(listener: Any?) {}

    /** An ad shows once; its viewer then watches it to the end or skips it, and closes it. */
    fun showRewardVideoAd(activity: Activity) {
        if (shown) return
        shown = true
        TTAdSdk.lastShownAd = this
        listener?.onAdShow()
    }

    fun userWatched() {
        listener?.onVideoComplete()
        listener?.onRewardVerify(true, 1, "reward", 0, null)
    }

    fun userSkipped() = listener?.onSkippedVideo()

    fun userClosed() {
        if (TTAdSdk.lastShownAd === this) TTAdSdk.lastShownAd = null
        listener?.onAdClose()
    }
}
