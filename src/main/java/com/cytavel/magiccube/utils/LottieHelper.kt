package com.cytavel.magiccube.utils

import android.content.Context
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory

object LottieHelper {

    /**
     * Compositions are cached under this key, one per url.
     */
    fun getCacheKey(url: String): String = "magic_lottie_$url"

    /**
     * Loads from the url (cached); the callback gets null on failure.
     */
    fun loadComposition(context: Context, url: String, callback: (LottieComposition?) -> Unit) {
        LottieCompositionFactory.fromUrl(context, url, getCacheKey(url))
            .addListener { callback(it) }
            .addFailureListener { callback(null) }
    }
}
