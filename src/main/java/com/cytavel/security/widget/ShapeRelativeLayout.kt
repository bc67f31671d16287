/*
 * Clips drawing to a rounded rectangle that fills the view, rebuilt for the current size on each
 * draw.
 */
package com.cytavel.security.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.widget.RelativeLayout

/** A RelativeLayout whose background and children are clipped to a rounded rectangle. */
class ShapeRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RelativeLayout(context, attrs) {

    private var cornerRadius = 0f
    private val path = Path()

    fun setCornerRadius(radius: Float) {
        cornerRadius = radius
        invalidate()
    }

    override fun draw(canvas: Canvas) {
        // A zero or negative radius skips the clip, and the layout draws as usual.
        if (cornerRadius <= 0f) return super.draw(canvas)
        path.reset()
        // The path is rebuilt on every draw, so a change of size is followed.
        path.addRoundRect(0f, 0f, width.toFloat(), height.toFloat(), cornerRadius, cornerRadius, Path.Direction.CW)
        // save and restore keep the clip from reaching anything drawn on the canvas after this
        // view.
        canvas.save()
        canvas.clipPath(path)
        super.draw(canvas)
        canvas.restore()
    }
}
