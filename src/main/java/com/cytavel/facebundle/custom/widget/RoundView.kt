/*
 * Paints white over the whole view except a circle of the set radius at its centre, by clipping to
 * a rectangle-minus-circle path; with a radius of 0 or less nothing is drawn.
 */
package com.cytavel.facebundle.custom.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/** The round frame over the face preview: covers all but a centred circle of the given radius. */
class RoundView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var radius = 0
    private val path = Path()

    fun setRadius(radius: Int) {
        this.radius = radius
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (radius <= 0) return
        path.reset()
        // EVEN_ODD makes the area inside both the rectangle and the circle fall outside the path,
        // so the clip leaves the circle unpainted.
        path.fillType = Path.FillType.EVEN_ODD
        path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        path.addCircle(width / 2f, height / 2f, radius.toFloat(), Path.Direction.CW)
        canvas.save()
        canvas.clipPath(path)
        canvas.drawColor(Color.WHITE)
        canvas.restore()
    }
}
