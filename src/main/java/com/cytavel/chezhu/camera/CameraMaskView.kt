/*
 * Draws a darkened mask over the view with a centred, rounded transparent window sized by
 * setCameraSize. It can also draw a stroked outline, optional bold corner marks and a hint bitmap.
 * The total and window sizes come from setters and are capped at the screen size; onMeasure can
 * only raise the totals. Nothing is drawn until a non-zero window size has been set.
 */
package com.cytavel.chezhu.camera

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import com.cytavel.chezhu.R
import com.cytavel.chezhu.common.DeviceUtil

class CameraMaskView : View {

    private var totalWidth: Int = 0
    private var totalHeight: Int = 0
    private var cameraWidth: Int = 0
    private var cameraHeight: Int = 0

    /**
     * This paint is shared between the normal mask fill and the CLEAR erase, so its xfermode must
     * be reset after each use.
     */
    private var paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    private var frameWidth: Int = 0
    private var frameColor: Int = 0
    private var frameCorner = 0
    private var boldFrameCornerWidth = 0

    private var boldFrameCornerLength = 0

    private var maskColor: Int = 0
    private var cameraFrameColor: Int = 0

    private var showBoldFrameCornerWidth: Boolean = false

    private val rectF = RectF()
    /**
     * These are lazy, so the context must be an Activity by the time they are first read.
     */
    private val screenWidth by lazy { DeviceUtil.getDeviceWidth(context as Activity) }
    private val screenHeight by lazy { DeviceUtil.getDeviceHeight(context as Activity) }

    private var showFrame: Boolean = true

    private var iconBitmap: Bitmap? = null
    private var iconLeft: Int = 0
    private var iconTop: Int = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0)

    constructor(context: Context, attr: AttributeSet?, defStyleAttr: Int) : super(context, attr, defStyleAttr) {
        init(context, attr)
    }

    private fun init(context: Context, attrs: AttributeSet?) {

        // Indices into R.styleable.CameraMaskView
        val a = context.obtainStyledAttributes(attrs, R.styleable.CameraMaskView)
        frameWidth = a.getDimensionPixelOffset(5, DEFAULT_FRAME_WIDTH)
        frameColor = a.getColor(3, Color.WHITE)
        frameCorner = a.getDimensionPixelOffset(4, DEFAULT_FRAME_CORNER)

        maskColor = a.getColor(6, Color.parseColor("#b3000000"))
        cameraFrameColor = a.getColor(2, Color.parseColor("#00000000"))

        boldFrameCornerWidth = a.getDimensionPixelOffset(1, 6)
        boldFrameCornerLength = a.getDimensionPixelOffset(0, DEFAULT_FRAME_BOLD_LENGTH)

        showBoldFrameCornerWidth = a.getBoolean(7, false)

        a.recycle()

        // Stroke settings for the outline and corners; drawBoldCorner changes the stroke width,
        // and onDraw restores it.
        framePaint.color = frameColor
        framePaint.strokeWidth = frameWidth.toFloat()
        framePaint.style = Paint.Style.STROKE

        textPaint.textAlign = Paint.Align.CENTER
        textPaint.color = Color.WHITE
        textPaint.textSize = DeviceUtil.sp2px(context, 15f).toFloat()

        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * A total is raised to the measured size only when it already equals the screen dimension and
     * the spec is EXACTLY. Any other total stays as its setter left it.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val specModeW = MeasureSpec.getMode(widthMeasureSpec)
        val specModeH = MeasureSpec.getMode(heightMeasureSpec)

        if (specModeW == MeasureSpec.EXACTLY && totalWidth == screenWidth && measuredWidth >= screenWidth) {
            totalWidth = Math.max(totalWidth, measuredWidth)
        }
        if (specModeH == MeasureSpec.EXACTLY && totalHeight == screenHeight && measuredHeight >= screenHeight) {
            totalHeight = Math.max(totalHeight, measuredHeight)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // If either window dimension is zero, nothing is drawn, not even the hint icon.
        if (cameraHeight == 0 || cameraWidth == 0) return
        // The clamped values are written back to the fields, so a window larger than the total
        // stays reduced.
        cameraWidth = Math.min(cameraWidth, totalWidth)
        cameraHeight = Math.min(cameraHeight, totalHeight)

        // A window that covers the whole area leaves nothing to mask, and the icon is skipped too.
        if (cameraWidth == totalWidth && cameraHeight == totalHeight) return
        if (showFrame) {
            // The window is centred with integer division. With a total of 1080x1920 and a window
            // of 900x600, the edges are left 90, top 660, right 990 and bottom 1260. An odd margin
            // makes the window one pixel wider, since right is computed from the far edge.
            val left = (totalWidth - cameraWidth) / 2
            val top = (totalHeight - cameraHeight) / 2
            val right = totalWidth - ((totalWidth - cameraWidth) / 2);
            val bottom = totalHeight - ((totalHeight - cameraHeight) / 2);

            // The offscreen layer keeps the CLEAR erase limited to the mask just drawn, and
            // restoreToCount then composites the result onto the canvas.
            val layer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG)

            // Fill the mask, then clear the camera window out of it
            paint.color = maskColor
            canvas.drawRect(0f, 0f, totalWidth.toFloat(), totalHeight.toFloat(), paint)
            paint.xfermode = xfermode
            // Under CLEAR the paint colour has no effect on the result; the rounded window becomes
            // fully transparent.
            paint.color = cameraFrameColor
            rectF.left = left.toFloat()
            rectF.top = top.toFloat()
            rectF.right = right.toFloat()
            rectF.bottom = bottom.toFloat()
            canvas.drawRoundRect(rectF, frameCorner.toFloat(), frameCorner.toFloat(), paint)

            // The xfermode is reset so that the next frame fills the mask normally.
            paint.xfermode = null
            canvas.restoreToCount(layer);

            // The stroke width is reset because drawBoldCorner left a different width on the
            // shared framePaint.
            framePaint.strokeWidth = frameWidth.toFloat()
            canvas.drawRoundRect(rectF, frameCorner.toFloat(), frameCorner.toFloat(), framePaint)

            // The corner marks are inset by frameWidth so that they sit inside the outline.
            if (showBoldFrameCornerWidth) drawBoldCorner((left + frameWidth).toFloat(), (top + frameWidth).toFloat(), (right - frameWidth).toFloat(), (bottom - frameWidth).toFloat(), canvas)
        }

        iconBitmap?.let {
            canvas.drawBitmap(it, iconLeft.toFloat(), iconTop.toFloat(), null)
        }

    }

    /**
     * Draws an L-shaped path at each of the four corners, with arms boldFrameCornerLength long.
     * The stroke width is the bold width minus the frame width, for example 6 - 2 = 4.
     */
    private fun drawBoldCorner(left: Float, top: Float, right: Float, bottom: Float, canvas: Canvas) {
        if (boldFrameCornerWidth < frameWidth) return
        framePaint.strokeWidth = (boldFrameCornerWidth - frameWidth).toFloat()

        val cornerFramePath = Path()
        cornerFramePath.moveTo(left, top + boldFrameCornerLength)
        cornerFramePath.lineTo(left, top)
        cornerFramePath.lineTo(left + boldFrameCornerLength, top)
        canvas.drawPath(cornerFramePath, framePaint)

        cornerFramePath.reset()
        cornerFramePath.moveTo(right - boldFrameCornerLength, top)
        cornerFramePath.lineTo(right, top)
        cornerFramePath.lineTo(right, top + boldFrameCornerLength)
        canvas.drawPath(cornerFramePath, framePaint)

        cornerFramePath.reset()
        cornerFramePath.moveTo(left, bottom - boldFrameCornerLength)
        cornerFramePath.lineTo(left, bottom)
        cornerFramePath.lineTo(left + boldFrameCornerLength, bottom)
        canvas.drawPath(cornerFramePath, framePaint)

        cornerFramePath.reset()
        cornerFramePath.moveTo(right - boldFrameCornerLength, bottom)
        cornerFramePath.lineTo(right, bottom)
        cornerFramePath.lineTo(right, bottom - boldFrameCornerLength)
        canvas.drawPath(cornerFramePath, framePaint)
    }

    /**
     * The new size is clamped to the screen but does not trigger invalidate, so it appears on the
     * next draw.
     */
    fun setCameraSize(cameraWidth: Int, cameraHeight: Int) {
        this.cameraWidth = Math.min(cameraWidth, screenWidth)
        this.cameraHeight = Math.min(cameraHeight, screenHeight)
    }

    fun setTotalWidth(totalWidth: Int) {
        this.totalWidth = Math.min(totalWidth, screenWidth)
    }

    fun setTotalHeight(totalHeight: Int) {
        this.totalHeight = Math.min(totalHeight, screenHeight)
    }

    fun getTotalWidth(): Int {
        return totalWidth
    }

    fun getTotalHeight(): Int {
        return totalHeight
    }

    fun getCameraWidth(): Int {
        return cameraWidth
    }

    fun getCameraHeight(): Int {
        return cameraHeight
    }

    /**
     * The icon is drawn at these pixel coordinates on the next draw, after the mask; this call
     * does not redraw the view.
     */
    fun setHintIcon(left: Int, top: Int, hintIcon: Bitmap) {
        iconLeft = left
        iconTop = top
        iconBitmap = hintIcon
    }

    /**
     * Unlike the size setters, this redraws immediately.
     */
    fun showFrame(showFrame: Boolean) {
        this.showFrame = showFrame
        invalidate()
    }

    companion object {
        const val DEFAULT_FRAME_CORNER = 6
        const val DEFAULT_FRAME_WIDTH = 2
        const val DEFAULT_FRAME_BOLD_LENGTH = 50
    }
}
