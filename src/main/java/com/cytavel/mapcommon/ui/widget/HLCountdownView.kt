/*
 * Draws a grey full ring and over it a blue arc that starts at twelve o'clock and sweeps clockwise
 * by progress × 360 degrees. refreshProgress clamps the value and asks for a redraw.
 */
package com.cytavel.mapcommon.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Ring that fills clockwise as the waiting countdown of HLCountdownLayout runs out.
 */
class HLCountdownView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * A stroke of 2 dp, converted to pixels.
     */
    private val strokeWidthPx = 2 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = strokeWidthPx
    }
    private val bounds = RectF()

    var progress = 0f
        private set

    fun refreshProgress(progress: Float) {
        // Clamped to [0, 1], so 1.4 draws a full ring and -0.2 draws no arc.
        this.progress = progress.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val half = strokeWidthPx / 2
        // Inset by half the stroke so the whole stroke stays inside the view.
        bounds.set(half, half, width - half, height - half)
        paint.color = Color.parseColor("#FFE5E5E5")
        canvas.drawArc(bounds, 0f, 360f, false, paint)
        paint.color = Color.parseColor("#FF0B82F1")
        // Example: progress 0.25 sweeps 90 degrees, from twelve to three o'clock.
        canvas.drawArc(bounds, -90f, 360f * progress, false, paint)
    }
}
