/*
 * Paints a translucent black layer over the whole view with a clear circle cut out;
 * updateCircleLocation moves the circle and redraws.
 */
package com.cytavel.ui.spotlight

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/** Dims everything but a circle (the spotlight's hole). */
class SpotLightMaskView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x99000000.toInt() }
    /**
     * Even-odd filling leaves the circle, which lies inside the rectangle, unpainted, and that
     * forms the hole.
     */
    private val path = Path().apply { fillType = Path.FillType.EVEN_ODD }
    private var cx = 0f
    private var cy = 0f
    private var radius = 0f

    /** [x], [y]: the circle's top-left corner; [radius] its radius. */
    fun updateCircleLocation(x: Float, y: Float, radius: Float) {
        // Turns the corner into the centre: x = 10 with radius 20 gives cx = 30.
        cx = x + radius
        cy = y + radius
        this.radius = radius
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The path is rebuilt on every draw, so it follows changes to the view's size.
        path.reset()
        path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        path.addCircle(cx, cy, radius, Path.Direction.CW)
        canvas.drawPath(path, paint)
    }
}
