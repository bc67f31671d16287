/*
 * The banner calls initIndicatorCount first, then onPageSelected or onPageScrolled as pages move.
 * Each of these calls stores the page as selected and redraws. Sizes given in dp are turned into
 * px once, by the dp extension, when they are set. Measuring wraps the row of marks exactly.
 */
package com.cytavel.ads.base.view.banner.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.widget.RelativeLayout
import com.cytavel.ads.ext.getDp2px

/**
 * Draws one mark per page at the bottom centre of the banner: a circle, or (ratio > 1) a bar
 * [ratio] times as wide as it is high; the selected page in the selector colour.
 * Radius, spacing and bottom margin are in dp.
 */
class IndicatorView(context: Context) : View(context), Indicator {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var count = 0
    private var selected = 0
    private var offset = 0f
    /**
     * Held in px. Every mark is 2 × radius high.
     */
    private var radius = 3f.dp
    private var ratio = 1f
    private var spacing = 6f.dp
    private var bottomMargin = 8f.dp
    private var color = 0x88FFFFFF.toInt()
    private var selectorColor = 0xFFFFFFFF.toInt()
    private var style = 0

    private val Float.dp: Float get() = getDp2px(this).toFloat()

    fun setIndicatorColor(color: Int) = apply { this.color = color; invalidate() }
    fun setIndicatorSelectorColor(color: Int) = apply { selectorColor = color; invalidate() }
    fun setIndicatorStyle(style: Int) = apply { this.style = style }
    fun setIndicatorRadius(radiusDp: Float) = apply { radius = radiusDp.dp; requestLayout() }
    fun setIndicatorRatio(ratio: Float) = apply { this.ratio = ratio; requestLayout() }
    fun setIndicatorSpacing(spacingDp: Float) = apply { spacing = spacingDp.dp; requestLayout() }
    /**
     * Only takes effect when params is read again, because this setter neither invalidates nor
     * requests layout.
     */
    fun setBottomMargin(marginDp: Float) = apply { bottomMargin = marginDp.dp }

    override val view: View get() = this

    /**
     * Built fresh on each read, so it carries the bottom margin current at that moment.
     */
    override val params: RelativeLayout.LayoutParams
        get() = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            addRule(RelativeLayout.CENTER_HORIZONTAL)
            bottomMargin = this@IndicatorView.bottomMargin.toInt()
        }

    override fun initIndicatorCount(pagerCount: Int) {
        count = pagerCount
        selected = 0
        // With a single page or none, the indicator is hidden.
        visibility = if (pagerCount > 1) VISIBLE else GONE
        requestLayout()
    }

    override fun onPageSelected(position: Int) {
        selected = position
        offset = 0f
        invalidate()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float) {
        selected = position
        offset = positionOffset
        invalidate()
    }

    /**
     * For example, radius 3 px gives a 6 px circle at ratio 1 and an 18 px bar at ratio 3.
     */
    private val markWidth get() = radius * 2 * ratio

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For example, 3 marks 6 px wide with 6 px spacing give 3 × 6 + 2 × 6 = 30, measured as
        // 31. The +1 covers the fraction that toInt drops.
        val width = if (count > 0) count * markWidth + (count - 1) * spacing else 0f
        setMeasuredDimension(width.toInt() + 1, (radius * 2).toInt() + 1)
    }

    override fun onDraw(canvas: Canvas) {
        for (i in 0 until count) {
            val left = i * (markWidth + spacing)
            paint.color = if (i == selected) selectorColor else color
            // The corner radius is half the height, so ratio 1 draws a circle and larger ratios
            // draw a pill.
            canvas.drawRoundRect(RectF(left, 0f, left + markWidth, radius * 2), radius, radius, paint)
        }
    }
}
