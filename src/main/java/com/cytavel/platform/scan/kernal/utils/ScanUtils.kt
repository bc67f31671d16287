package com.cytavel.platform.scan.kernal.utils

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieTask
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.CustomUbtEvent

/**
 * Plays a Lottie animation kept on the CDN in the view, looping; null (nothing loaded) for a blank url.
 * The task is returned so the caller can hear of a failed download.
 */
fun loadQiniuLottie(view: LottieAnimationView, url: String?): LottieTask<LottieComposition>? {
    if (url.isNullOrBlank()) return null
    view.repeatCount = com.airbnb.lottie.LottieDrawable.INFINITE
    return LottieCompositionFactory.fromUrl(view.context, url).addListener { composition ->
        view.setComposition(composition)
        view.playAnimation()
    }
}

/** Reports a scan page failure: the event, the error and what it concerned. */
fun trackScanUbt(event: String, throwable: Throwable?, params: Map<String, String>) {
    val ubt = CustomUbtEvent(event, "platform_scan").putBusinessInfo("error", throwable?.message ?: "")
    ubt.putBusinessInfo(params)
    HiUBT.getInstance().track(ubt)
}
