/*
 * A FlexboxLayout that draws a border over its children by handing the work to a BorderHelper. The
 * IBorder setters pass their values to the helper. dispatchDraw paints the border after the
 * children, so it sits on top of them.
 */
package com.cytavel.magiccube.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

import com.google.android.flexbox.FlexboxLayout
import com.cytavel.magiccube.utils.BorderHelper

class BorderFlexboxLayout @JvmOverloads constructor(context: Context,
                                                 attrs: AttributeSet? = null,
                                                 defStyleAttr: Int = 0
): FlexboxLayout(context, attrs, defStyleAttr), IBorder {

    private val hbBorderHelper: BorderHelper = BorderHelper(context, this)

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (canvas != null) {
            hbBorderHelper.draw(canvas)
        }
    }

    override fun setDash(isDash: Boolean) {

    }

    override fun setRadius(radiusDp: Float) {
        // toInt truncates toward zero, so a radius of 2.9 reaches the helper as 2. Stroke width is
        // converted the same way below.
        hbBorderHelper.setRadius(radiusDp.toInt())
    }

    override fun setStrokeColor(color: Int) {
        hbBorderHelper.setBorderColor(color)
    }

    override fun setStrokeWidth(width: Float) {
        hbBorderHelper.setBorderWidth(width.toInt())
    }

    fun setStrokeWidthColor(width: Float, radius:Float, color: Int) {
        hbBorderHelper.setBorderColor(color)
        hbBorderHelper.setBorderWidth(width.toInt())
    }
}
