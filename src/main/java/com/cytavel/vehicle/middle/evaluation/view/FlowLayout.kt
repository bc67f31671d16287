/*
 * Places children in wrapping rows. onMeasure and onLayout walk the visible children with the same
 * row-break rule, so the positions from layout match the size that measure reported. GONE children
 * take no space.
 */
package com.cytavel.vehicle.middle.evaluation.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import com.cytavel.vehicle.ui.utils.dpToPx

/**
 * Lays its children out left to right, wrapping to a new row when one does not fit; children and
 * rows are [spacing] px apart.
 */
class FlowLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * The default of 10 dp is converted once at construction. Setting a new value does not request
     * a new layout by itself.
     */
    var spacing: Int = dpToPx(10)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        // With no width limit, every child stays on one row.
        val unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
        var x = 0
        var y = 0
        var rowHeight = 0
        var widest = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            // The x > 0 test never breaks before a row's first child, so a child wider than the
            // row sits alone on it. Example: maxWidth 100, spacing 10, widths 60 and 50. After the
            // first child x is 70, and 70 + 50 > 100, so the second child starts row two.
            if (!unbounded && x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += rowHeight + spacing
                rowHeight = 0
            }
            x += child.measuredWidth + spacing
            // x includes a trailing spacing, and subtracting it gives the row's real right edge.
            widest = maxOf(widest, x - spacing)
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
        setMeasuredDimension(
            resolveSize(widest + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(y + rowHeight + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxWidth = r - l - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            // This is the same break rule as in onMeasure, applied to the width actually given.
            // There is no unbounded case here.
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += rowHeight + spacing
                rowHeight = 0
            }
            child.layout(paddingLeft + x, paddingTop + y, paddingLeft + x + child.measuredWidth, paddingTop + y + child.measuredHeight)
            x += child.measuredWidth + spacing
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
    }
}
