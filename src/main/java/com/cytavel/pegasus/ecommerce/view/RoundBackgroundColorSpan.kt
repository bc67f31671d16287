/*
 * Draws the spanned text at 11dp inside a rounded-corner background pill, then restores the
 * paint's original color.
 */
package com.cytavel.pegasus.ecommerce.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import com.cytavel.ads.utils.DpUtils


class RoundBackgroundColorSpan(private val bgColor: Int, private val textColor: Int) : ReplacementSpan() {
    private val padding = 5

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        if (text == null) {
            return
        }
        val color = paint.color
        paint.color = bgColor
        // Text size and anti-aliasing are set on the shared paint; only the color is put back at
        // the end.
        paint.textSize = DpUtils.dp2px(11f)
        paint.isAntiAlias = true
        // The pill runs from 2dp to 18dp below the line top, with 5dp of padding on each side of
        // the text and 4dp corners.
        val rectF = RectF(
            x, (top + DpUtils.dip2px(2f)).toFloat(), x + paint.measureText(
                text, start, end
            ) + DpUtils.dip2px(padding * 2f), (top + DpUtils.dip2px(18f)).toFloat()
        )
        canvas.drawRoundRect(
            rectF, DpUtils.dp2px(4f),
            DpUtils.dp2px(4f), paint
        )
        paint.color = textColor
        val fontMetrics = paint.fontMetrics
        val fontSpacing = fontMetrics.bottom - fontMetrics.top
        canvas.drawText(text, start, end, x + DpUtils.dip2px(5f), (y - DpUtils.dip2px(1.2f)).toFloat(), paint)
        paint.color = color
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        // Reserves the text width plus 18dp: 10dp of padding plus 8dp of space after the pill.
        return (paint.measureText(text, start, end) + DpUtils.dip2px(padding * 2f + 8)).toInt()
    }

}
