/*
 * Draws a row of page marks for a banner and follows the pager through the Indicator callbacks,
 * which store the current page and redraw. The chainable setters only store values, without
 * remeasuring or redrawing, so a change shows at the next measure or draw. markWidth and
 * markHeight turn the dp settings into pixels for both onMeasure and onDraw, so the measured size
 * and the drawn row agree.
 */
package com.cytavel.pegasus.ecommerce.view.banner.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

/**
 * The page marks under a banner: one rounded mark per page, the current one in the selected colour
 * and width. Sizes are given in dp. A mark is lineWidth wide (or radius * 2 * ratio when no line
 * width is set) and radius * 2 tall. Style 5 draws the marks as lines; other styles as dots.
 */
class IndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs), Indicator {

    private val density = context.resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    private var count = 0
    private var current = 0
    private var offset = 0f
    private var bottomMargin = 0f
    /**
     * Unselected marks default to white with alpha 0x88, selected ones to opaque white.
     */
    private var color = 0x88FFFFFF.toInt()
    private var selectedColor = 0xFFFFFFFF.toInt()
    private var style = 0
    private var radius = 3f
    private var selectedRadius = 3f
    private var spacing = 4f
    private var lineWidth = 0f
    private var selectedLineWidth = 0f
    private var ratio = 1f
    private var selectedRatio = 1f

    fun setBottomMargin(dp: Float) = apply { bottomMargin = dp }
    fun setIndicatorColor(color: Int) = apply { this.color = color }
    fun setIndicatorSelectorColor(color: Int) = apply { selectedColor = color }
    fun setIndicatorStyle(style: Int) = apply { this.style = style }
    fun setIndicatorRadius(dp: Float) = apply { radius = dp }
    fun setIndicatorSelectedRadius(dp: Float) = apply { selectedRadius = dp }
    fun setIndicatorSpacing(dp: Float) = apply { spacing = dp }
    fun setIndicatorLineWidth(dp: Float) = apply { lineWidth = dp }
    fun setIndicatorSelectedLineWidth(dp: Float) = apply { selectedLineWidth = dp }
    fun setIndicatorRatio(ratio: Float) = apply { this.ratio = ratio }
    fun setIndicatorSelectedRatio(ratio: Float) = apply { selectedRatio = ratio }

    private fun markWidth(selected: Boolean): Float = when {
        // Dot styles ignore line width and ratio: a mark is as wide as its diameter, 6 dp with the
        // default radius of 3.
        style != 5 -> (if (selected) selectedRadius else radius) * 2
        // For example, selectedRadius 3 and selectedRatio 2 with no selected line width give a 12
        // dp selected line.
        selected -> if (selectedLineWidth > 0) selectedLineWidth else selectedRadius * 2 * selectedRatio
        else -> if (lineWidth > 0) lineWidth else radius * 2 * ratio
    } * density

    /**
     * Uses the larger of the two radii so a bigger selected dot still fits; smaller marks are
     * centred within this height in onDraw.
     */
    private fun markHeight(): Float = maxOf(radius, selectedRadius) * 2 * density

    override fun onPageScrolled(position: Int, positionOffset: Float) {
        // The selected mark follows the position the pager reports while scrolling.
        current = position
        offset = positionOffset
        invalidate()
    }

    override fun onPageSelected(position: Int) {
        current = position
        offset = 0f
        invalidate()
    }

    override fun initIndicatorCount(count: Int) {
        this.count = count
        // A new count resets to the first page and remeasures, since the row's width depends on
        // the count.
        current = 0
        requestLayout()
        invalidate()
    }

    override fun getParams(): FrameLayout.LayoutParams =
        FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            // The stored margin is in dp and converted here; the this@ label picks the view's
            // field over the LayoutParams' own bottomMargin.
            bottomMargin = (this@IndicatorView.bottomMargin * density).toInt()
        }

    override fun getView(): View = this

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // One selected mark, count - 1 plain ones and count - 1 gaps; with defaults at density 2
        // and three pages that is 12 + 12 * 2 + 8 * 2 = 52 px. Zero pages measure as 0.
        val width = if (count <= 0) 0f else markWidth(true) + markWidth(false) * (count - 1) + spacing * density * (count - 1)
        // Adds a pixel to cover the fraction that toInt drops.
        setMeasuredDimension(width.toInt() + 1, markHeight().toInt() + 1)
    }

    override fun onDraw(canvas: Canvas) {
        var left = 0f
        val height = markHeight()
        for (i in 0 until count) {
            val selected = i == current
            val width = markWidth(selected)
            // The corner radius is half the mark's height, so dots come out round and lines get
            // round ends.
            val r = (if (selected) selectedRadius else radius) * density
            paint.color = if (selected) selectedColor else color
            // Centred vertically: with radius 2 and selectedRadius 4 the height is 8 dp, and plain
            // marks span 2..6 dp of it.
            rect.set(left, (height - 2 * r) / 2, left + width, (height + 2 * r) / 2)
            canvas.drawRoundRect(rect, r, r, paint)
            left += width + spacing * density
        }
    }
}
