/*
 * Image and text views that draw a card border. onDraw lets the platform view paint its content
 * first and then BorderHelper draws over it, so the border stays on top of the image or text. The
 * IBorder setters pass straight through to the helper.
 */
package com.cytavel.magiccube.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.cytavel.magiccube.utils.BorderHelper

/**
 * An image view with a card border and rounded corners.
 */
class BorderImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs), IBorder {

    private val borderHelper = BorderHelper(context, this)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        borderHelper.draw(canvas)
    }

    override fun setDash(isDash: Boolean) {
    }

    /**
     * Float values are truncated, not rounded, before they reach the helper: 2.9 becomes 2. The
     * stroke width below is cut the same way.
     */
    override fun setRadius(radiusDp: Float) = borderHelper.setRadius(radiusDp.toInt())

    override fun setStrokeColor(color: Int) = borderHelper.setBorderColor(color)

    override fun setStrokeWidth(width: Float) = borderHelper.setBorderWidth(width.toInt())
}

/**
 * A text view with a card border and rounded corners.
 */
class BorderTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs), IBorder {

    private val borderHelper = BorderHelper(context, this)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        borderHelper.draw(canvas)
    }

    override fun setDash(isDash: Boolean) {
    }

    /**
     * Same truncation as in BorderImageView: 1.5 gives 1.
     */
    override fun setRadius(radiusDp: Float) = borderHelper.setRadius(radiusDp.toInt())

    override fun setStrokeColor(color: Int) = borderHelper.setBorderColor(color)

    override fun setStrokeWidth(width: Float) = borderHelper.setBorderWidth(width.toInt())
}
