/*
 * Measures to the size HBRatioHelper works out from the specs whenever both sides are positive,
 * and otherwise measures as a plain image view. The picture is centre-cropped into whichever size
 * results.
 */
package com.cytavel.ads.base.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.cytavel.ads.provider.HBRatioHelper

/** An image view that keeps the ratio given by app:dimensionRatio; it fills its frame otherwise. */
class RatioImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val ratioHelper = HBRatioHelper(context, this, attrs)

    init {
        scaleType = ScaleType.CENTER_CROP
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val point = ratioHelper.getMeasurePoint(widthMeasureSpec, heightMeasureSpec)
        if (point.x > 0 && point.y > 0) {
            // Sets the size directly instead of calling super, so the drawable's own size plays no
            // part here.
            setMeasuredDimension(point.x, point.y)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
