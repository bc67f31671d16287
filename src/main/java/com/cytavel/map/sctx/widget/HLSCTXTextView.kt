package com.cytavel.map.sctx.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A label with an outline: the text is drawn once as a [strokeColor] stroke [strokeWidth] px wide
 * and then filled in its own colour on top, so map labels stay readable over any background.
 */
class HLSCTXTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    var strokeWidth = 0f
    var strokeColor = Color.WHITE

    override fun onDraw(canvas: Canvas) {
        val textLayout = layout
        if (strokeWidth > 0 && textLayout != null) {
            canvas.save()
            canvas.translate(compoundPaddingLeft.toFloat(), extendedPaddingTop.toFloat())
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth
            paint.color = strokeColor
            textLayout.draw(canvas)
            paint.style = Paint.Style.FILL
            canvas.restore()
        }
        super.onDraw(canvas)
    }
}
