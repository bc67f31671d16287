package com.cytavel.ui.spotlight

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** An image sized from the screen width: [widthRatioBaseScreen] of it wide, [widthHeightRatio] width/height. */
class SafeRatioImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {
    var widthHeightRatio = 1.675f
    var widthRatioBaseScreen = 0.89f

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = ratioSize(resources.displayMetrics.widthPixels, widthRatioBaseScreen, widthHeightRatio)
        setMeasuredDimension(size.first, size.second)
    }
}

/** Width and height for a view [base] of [screenWidth] wide with width/height [ratio]; a bad ratio keeps it square. */
internal fun ratioSize(screenWidth: Int, base: Float, ratio: Float): Pair<Int, Int> {
    val width = (screenWidth * base).toInt()
    return width to if (ratio > 0f) (width / ratio).toInt() else width
}
