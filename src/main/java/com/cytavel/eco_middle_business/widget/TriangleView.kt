/*
 * Custom view that fills a fixed-size triangle with a solid color. Color, size and direction are
 * read from the TriangleView styled attributes at construction. onDraw builds a closed three-point
 * path whose apex points the chosen way, and onMeasure always reports the configured width and
 * height.
 */
package com.cytavel.eco_middle_business.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.cytavel.hellobikeatlas.R

/**
 * 三角形绘制view
 */
class TriangleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var TOP = 0x00
    private val BOTTOM = 0x01
    private val RIGHT = 0x02
    private val LEFT = 0x03

    private val mPaint: Paint =Paint()
    private var mColor: Int = Color.BLACK
    private var mWidth: Int = 50
    private var mHeight: Int = 50
    /**
     * Direction codes 0 to 3 are matched against the raw integer read from triangleDirection; any
     * other value leaves the path empty, so nothing is drawn.
     */
    private var direction: Int = TOP

    init {
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.TriangleView, 0, 0)
        mColor = typedArray.getColor(R.styleable.TriangleView_triangleColor, mColor)
        // getDimension returns pixels, which are truncated here to Int; an unset attribute keeps
        // the 50-pixel default.
        mWidth = typedArray.getDimension(R.styleable.TriangleView_triangleWidth, mWidth.toFloat()).toInt()
        mHeight = typedArray.getDimension(R.styleable.TriangleView_triangleHeight, mHeight.toFloat()).toInt()
        direction = typedArray.getInt(R.styleable.TriangleView_triangleDirection, direction)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        mPaint.apply {
            color = mColor
            isAntiAlias = true
            style = Paint.Style.FILL
        }
        val path = Path()
        when (direction) {
            TOP -> {
                // Apex at the top middle: for a 50×50 view the points are (0,50), (50,50) and
                // (25,0).
                path.moveTo(0f, mHeight.toFloat()) // 此点为多边形的起点
                path.lineTo(mWidth.toFloat(), mHeight.toFloat())
                path.lineTo((mWidth / 2).toFloat(), 0f)
            }
            BOTTOM -> {
                path.moveTo(0f, 0f) // 此点为多边形的起点
                path.lineTo((mWidth / 2).toFloat(), mHeight.toFloat())
                path.lineTo(mWidth.toFloat(), 0f)
            }
            RIGHT -> {
                path.moveTo(0f, 0f) // 此点为多边形的起点
                path.lineTo(0f, mHeight.toFloat())
                path.lineTo(mWidth.toFloat(), (mHeight / 2).toFloat())
            }
            LEFT -> {
                path.moveTo(0f, (mHeight / 2).toFloat()) // 此点为多边形的起点
                path.lineTo(mWidth.toFloat(), mHeight.toFloat())
                path.lineTo(mWidth.toFloat(), 0f)
            }
        }
        path.close() // 使这些点构成封闭的多边形
        canvas.drawPath(path, mPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The measure specs are overridden, so the view is exactly mWidth×mHeight pixels whatever
        // its layout params say.
        setMeasuredDimension(mWidth, mHeight)
    }

    fun setColor(color: Int) {
        // The new color is applied the next time onDraw runs.
        this.mColor = color
    }
}
