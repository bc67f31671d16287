package com.cytavel.ui.spotlight

import android.content.Context
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieTask

/** A Lottie view sized like [SafeRatioImageView]. */
class SafeRatioLottieView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LottieAnimationView(context, attrs) {
    var widthHeightRatio = 1.675f
    var widthRatioBaseScreen = 0.89f

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = ratioSize(resources.displayMetrics.widthPixels, widthRatioBaseScreen, widthHeightRatio)
        setMeasuredDimension(size.first, size.second)
    }

    /** Plays the animation at [url] (failures go to the failure listener); the returned task is the same load. */
    fun lottieTask(url: String?): LottieTask<LottieComposition>? {
        url ?: return null
        setAnimationFromUrl(url)
        playAnimation()
        return LottieCompositionFactory.fromUrl(context, url)
    }
}
