/*
 * Keeps one view's corner radius and border width. Each setter stores its value and invalidates
 * the view, and draw paints the border when the view's drawing calls it.
 */
package com.cytavel.magiccube.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.view.ViewOutlineProvider

/**
 * Draws a view's border and rounds its corners (clipping through the outline). Sizes are pixels.
 */
class BorderHelper(val context: Context, private val view: View) {

    private var radius = 0
    private var borderWidth = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val rect = RectF()

    fun setRadius(radius: Int) {
        this.radius = radius
        if (radius > 0) {
            view.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(v: View, outline: Outline) {
                    // Reads the field, not the setter argument, so the outline uses whatever
                    // radius is current when it is built.
                    outline.setRoundRect(0, 0, v.width, v.height, this@BorderHelper.radius.toFloat())
                }
            }
            view.clipToOutline = true
        } else {
            // A radius of 0 or less only stops clipping; the old outline provider stays set.
            view.clipToOutline = false
        }
        view.invalidate()
    }

    fun setBorderColor(color: Int) {
        paint.color = color
        view.invalidate()
    }

    fun setBorderWidth(width: Int) {
        borderWidth = width
        paint.strokeWidth = width.toFloat()
        view.invalidate()
    }

    fun draw(canvas: Canvas) {
        if (borderWidth <= 0) return
        val half = borderWidth / 2f
        // The stroke is centred on the path, so the rect is inset by half: width 4 on a 100x50
        // view draws from 2,2 to 98,48.
        rect.set(half, half, view.width - half, view.height - half)
        canvas.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), paint)
    }
}
