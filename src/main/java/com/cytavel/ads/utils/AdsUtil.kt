/*
 * Stores the Application and ad config that init receives, and moves work onto the main thread.
 * Reading app before init throws, since it is lateinit; isInitialized checks first. Both UI
 * helpers share one lazily built main-looper Handler.
 */
package com.cytavel.ads.utils

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.cytavel.ads.base.http.request.ApiModelFieldAutoWire
import com.cytavel.ads.config.BaseAdsConfig
import com.cytavel.ads.config.DefaultAdsConfig
import com.cytavel.ads.utils.delegate.Preference

object AdsUtil {
    lateinit var app: Application

    fun isInitialized(): Boolean = this::app.isInitialized

    val DORAEMON_OKHTTP_KEY = "doraemon_okhttp_key"

    private val utilHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Used until init replaces it.
     */
    var adsConfig: BaseAdsConfig = DefaultAdsConfig()

    fun init(application: Application, adsConfig: BaseAdsConfig) {
        this.app = application
        this.adsConfig = adsConfig
        ApiModelFieldAutoWire.init(application)
        Preference.init(application)
    }

    fun isDSLCloseUrl(url: String): Boolean {
        return url == "cytavel://close"
    }

    fun runOnUiThread(runnable: Runnable) {
        // On the main thread the runnable runs at once, ahead of anything already queued;
        // elsewhere it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            utilHandler.post(runnable)
        }
    }

    fun runOnUiThreadDelayed(
        runnable: Runnable,
        delayMillis: Long,
    ) {
        utilHandler.postDelayed(runnable, delayMillis)
    }
}
