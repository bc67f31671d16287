package com.cytavel.userbundle.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view that can keep its height at [ratio] times its width (0: as measured) and that
 * skips a frame instead of crashing when its bitmap was recycled under it.
 */
open class SafeRatioImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    var ratio: Float = 0f
        set(value) {
            field = value
            requestLayout()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (ratio > 0f) setMeasuredDimension(measuredWidth, (measuredWidth * ratio).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        try {
            super.onDraw(canvas)
        } catch (e: RuntimeException) {
            // "Canvas: trying to use a recycled bitmap": drawn again once a new image is set.
        }
    }
}
