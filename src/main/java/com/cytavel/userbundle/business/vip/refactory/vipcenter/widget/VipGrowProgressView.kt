/*
 * Draws a horizontal bar: a full-width track in arcBgColor, a white stroke from the left edge to
 * progress, and a white dot at pointProgress. Each setter stores its value and invalidates, so the
 * values can be set in any order and the next draw uses all of them.
 */
package com.cytavel.userbundle.business.vip.refactory.vipcenter.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** The growth bar: progress of maxProgress filled, the current level's threshold marked by a dot. */
class VipGrowProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var maxProgress = 0
        private set
    var progress = 0
        private set
    private var pointProgress = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var arcBgColor = Color.LTGRAY

    fun setMaxProgress(max: Int) { maxProgress = max; invalidate() }
    fun setProgress(value: Int) { progress = value; invalidate() }
    fun setPointProgress(value: Int) { pointProgress = value; invalidate() }
    fun setArcBgColor(color: Int) { arcBgColor = color; invalidate() }

    /**
     * Maps a value to an x between 0 and width. For example, width 300, max 200 and value 50 give
     * 75. Values above max stop at the right edge, negatives stop at 0, and a max of 0 or less
     * puts everything at the left.
     */
    private fun x(value: Int) = if (maxProgress <= 0) 0f else width * value.coerceIn(0, maxProgress) / maxProgress.toFloat()

    override fun onDraw(canvas: Canvas) {
        val y = height / 2f
        // The stroke is a third of the height and the dot's radius half of it, so the dot spans
        // the full height over the bar.
        paint.strokeWidth = height / 3f
        paint.color = arcBgColor
        canvas.drawLine(0f, y, width.toFloat(), y, paint)
        paint.color = Color.WHITE
        canvas.drawLine(0f, y, x(progress), y, paint)
        canvas.drawCircle(x(pointProgress), y, height / 2f, paint)
    }
}
