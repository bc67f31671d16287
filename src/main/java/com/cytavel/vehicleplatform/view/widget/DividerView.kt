/*
 * Draws a single dashed line through the middle of the view, either horizontally or vertically.
 * The constructor reads the gap, dash length, thickness, color and orientation from XML
 * attributes, falling back to the field defaults, and builds one Paint from them. onDraw only
 * picks the endpoints from the current width and height, so the private fields are not read again
 * after construction.
 */
package com.cytavel.vehicleplatform.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.cytavel.majia.R
import com.cytavel.vehicleplatform.utils.dpToPx

class DividerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private var dashGap = 2.dpToPx    //单位像素值
    private var dashLength = 4.dpToPx //单位像素值
    private var dashThickness = 2.dpToPx  //线条宽度
    private var mColor = ContextCompat.getColor(context, R.color.color_0)
    private var orientation: Int = 1
    private val mPaint: Paint

    init {
        // Attributes are read by index within this styleable, so indices 0 to 4 must match the
        // order in which the styleable declares them.
        val ta = context.obtainStyledAttributes(attrs, com.cytavel.hellobikeatlas.R.styleable.DividerView)

        dashGap = ta.getDimensionPixelSize(0, dashGap)
        dashLength = ta.getDimensionPixelSize(1, dashLength)
        dashThickness = ta.getDimensionPixelSize(2, dashThickness)
        mColor = ta.getColor(3, mColor)
        // If the attribute is absent this yields 0, which means horizontal, whatever the field was
        // initialised to.
        orientation = ta.getInt(4, 0)

        mPaint = Paint()
        mPaint.isAntiAlias = true
        mPaint.color = mColor
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = dashThickness.toFloat()
        // The interval array is dash then gap. With 4px dashes and 2px gaps the pattern repeats
        // every 6px and starts with a dash at phase 0.
        mPaint.pathEffect = DashPathEffect(floatArrayOf(dashLength.toFloat(), dashGap.toFloat()), 0f)
        ta.recycle()
    }


    override fun onDraw(canvas: Canvas) {
        val startX: Float
        val startY: Float
        val endX: Float
        val endY: Float
        // Any value other than 0 draws vertically. Running the line along the center leaves half
        // the stroke width on each side of it.
        if (orientation == 0) {
            //horizontal
            startX = 0f
            startY = height * 0.5f
            endX = width.toFloat()
            endY = startY
        } else {
            //vertical
            startX = width * 0.5f
            startY = 0f
            endX = startX
            endY = height.toFloat()
        }
        canvas.drawLine(startX, startY, endX, endY, mPaint)
    }
}
