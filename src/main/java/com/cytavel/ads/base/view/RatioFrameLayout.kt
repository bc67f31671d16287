package com.cytavel.ads.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.cytavel.ads.provider.HBRatioHelper

/**
 * A frame that keeps the width:height ratio given by app:dimensionRatio (see HBRatioHelper).
 * innerPaddingLeft/Right are the side insets (px) a horizontal strip of ads keeps inside it.
 */
open class RatioFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val ratioHelper = HBRatioHelper(context, this, attrs)

    var innerPaddingLeft: Float = 0f
    var innerPaddingRight: Float = 0f

    fun setDimensionRatio(dimensionRatio: String?) {
        ratioHelper.setDimensionRatio(dimensionRatio)
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val point = ratioHelper.getMeasurePoint(widthMeasureSpec, heightMeasureSpec)
        if (point.x > 0 && point.y > 0) {
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(point.x, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(point.y, MeasureSpec.EXACTLY)
            )
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
