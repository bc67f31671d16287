/*
 * Draws a camera-scan overlay: a backdrop that fades in, a grid bitmap sweeping down while it
 * fades in and out, and a centred label. Once drawResultPoints supplies a bitmap, that bitmap is
 * drawn pulsing at the centre of each result rect, and a touch inside a result is reported to
 * resultClickListener. Rect coordinates are mapped into view pixels by the width and height
 * factors that onDraw derives from the 1080×1920 preview size; drawing and hit testing share these
 * factors. Nothing is drawn until drawLaserEnable is true. drawViewfinder returns to the sweep,
 * and release cancels the running animators.
 */
package com.cytavel.helloscan.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import com.cytavel.hellobikeatlas.R
import com.cytavel.helloscan.HelloScanResult
import com.cytavel.helloscan.OnScanResultClickListener

class HelloScanViewFinder(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint().apply {
        isAntiAlias = true
    }

    private val bitmapPaint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
        alpha = OPAQUE
    }

    /**
     * Rebuilt on every sweep frame to place and stretch gridLaserBitmap; it is only drawn while
     * gridScannerAnimatorSet runs.
     */
    private val gridScannerAnimMatrix = Matrix()
    private val gridLaserBitmap: Bitmap =
        BitmapFactory.decodeResource(resources, com.cytavel.majia.R.drawable.scan_grid_bg_new)
    private val gridScannerLeft = dp2px(context, 1.0f)
    private val gridScannerTop = dp2px(context, 44.0f)

    /**
     * Distance from the view's bottom to the label baseline; it also sets where the sweep ends.
     */
    private val labelTextMarginBottom = dp2px(context, 204.0f)
    private var gridScannerAnimatorSet: AnimatorSet? = null

    private val textPaint = Paint().apply { isAntiAlias = true }

    /**
     * Stays 0, which is fully transparent, when no attributes are given. labelTextColor and
     * labelText keep their defaults in that case too.
     */
    private var fullBackColor: Int = 0

    private var labelTextColor: Int = 0
    private var labelText: String? = null
    private var labelTextSize: Float = 0f

    /**
     * Gate for all drawing: onDraw returns at once while this is false.
     */
    var drawLaserEnable: Boolean = false

    private val interpolator: TimeInterpolator = AccelerateDecelerateInterpolator()

    /**
     * Target size in pixels of the result bitmap, converted from the dp values passed to
     * drawResultPoints.
     */
    private var resultBitmapWidth: Float = 0f
    private var resultBitmapHeight: Float = 0f
    /**
     * Holds one matrix per result index, paired by position with scanResultList.
     */
    private var resultMatrixList = ArrayList<Matrix>()
    private var resultBitmap: Bitmap? = null
    private var scanResultList: List<HelloScanResult>? = null
    private var resultAnimator: ValueAnimator? = null
    /**
     * Pixel ratio between the target size and the bitmap's own size, used to size and place each
     * result bitmap.
     */
    private var resultBitmapScaleX: Float = 0f
    private var resultBitmapScaleY: Float = 0f
    /**
     * A value of 1 means the factors are not yet computed: onDraw sets them while both are still
     * 1.
     */
    private var widthScaleFactor: Float = 1f
    private var heightScaleFactor: Float = 1f

    private val gridScannerHeight = dp2px(context, 120.0f)

    /**
     * A value of 0 means the sweep's end position has not been computed yet.
     */
    private var gridScannerEndTop: Float = 0f
    private var drawLabelWhatever: Boolean = false
    /**
     * Backdrop fade state: start is set when the fade is launched, and end is set by its end
     * listener.
     */
    private var bgAnimStart: Boolean = false
    private var bgAnimEnd: Boolean = false

    var resultClickListener: OnScanResultClickListener? = null

    init {
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.HelloScanViewFinder)
            // Attribute indices 0–3 are backdrop colour, label text, label colour and label size.
            // The colour default is black at alpha 0x4D, the same alpha the fade-in ends on.
            fullBackColor = ta.getColor(0, 0x4D000000)

            labelTextColor = ta.getColor(2, 0x90FFFFFF.toInt())

            labelText = ta.getString(1)

            labelTextSize = ta.getDimensionPixelSize(3, 39).toFloat()

            ta.recycle()
        }
    }

    /**
     * Only ACTION_DOWN and ACTION_UP are checked. A press that hits a result is consumed, and the
     * listener fires only on UP. Every other event goes to the normal dispatch.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        event?.run {
            val x = this.x
            val y = this.y
            when (this.action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP -> {
                    if (isTouchPointInView(x, y, action == MotionEvent.ACTION_UP)) return true
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * 绘制扫描结果
     *      resultBitmap    替换的图片
     *      width           图片的宽
     *      height          图片的高
     *      scanResultList  展示的结果集合
     * */
    fun drawResultPoints(resultBitmap: Bitmap?, width: Float, height: Float, scanResultList: List<HelloScanResult>?) {
        this.resultBitmap = resultBitmap
        this.scanResultList = scanResultList
        // width and height are in dp. For example, 40 dp at density 3 gives 120 px.
        this.resultBitmapWidth = dp2px(context, width)
        this.resultBitmapHeight = dp2px(context, height)
        if (resultBitmap != null) {
            // For example, a 60 px wide bitmap drawn at 120 px gives scaleX = 2.
            resultBitmapScaleX = resultBitmapWidth / resultBitmap.width
            resultBitmapScaleY = resultBitmapHeight / resultBitmap.height
        }
        invalidate()
    }

    /**
     * 重置扫描页面
     * */
    fun drawViewfinder() {
        // Returns to the sweep: onDraw draws the grid again once resultBitmap is null.
        this.resultBitmap = null
        this.scanResultList = null

        this.resultBitmapWidth = 0f
        this.resultBitmapHeight = 0f
        this.resultMatrixList.clear()

        // The cancelled animator is kept, but because it no longer runs, the next result draw
        // builds a new one.
        stopAnimator(resultAnimator)

        invalidate()
    }

    private fun stopAnimator(animator: Animator?) {
        animator?.cancel()
    }

    /**
     * 根据点击判断点是否在展示结果内
     * @param x     点击的x点
     * @param y     点击的y点
     * @param needCallback 是否需要回调点击监听
     * */
    private fun isTouchPointInView(x: Float, y: Float, needCallback: Boolean): Boolean {
        scanResultList?.apply {
            // Hit testing only happens when there is more than one result. With one or none, every
            // touch passes through.
            if (this.size > 1) {
                forEach {
                    it.rect?.apply {
                        // The locals are named crosswise, but the test is x within
                        // rect.left..rect.right and y within rect.top..rect.bottom, scaled into
                        // view pixels with the same factors used for drawing.
                        val left = scaleY(this.top)
                        val right = scaleY(this.bottom)
                        val top = scaleX(this.left)
                        val bottom = scaleX(this.right)
                        if (x >= top && x <= bottom && y >= left && y <= right) {
                            // On a hit the method returns true even when no callback is requested,
                            // so that the DOWN is consumed as well.
                            if (needCallback) resultClickListener?.onResultClick(it.text)
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    override fun onDraw(canvas: Canvas) {
        if (!drawLaserEnable) {
            return
        }
        // For example, a 720×1280 view gives factors of 720/1080 and 1280/1920, both about 0.667.
        if (widthScaleFactor == 1f && heightScaleFactor == 1f) {
            widthScaleFactor = width / PREVIEW_QR_CODE_WIDTH
            heightScaleFactor = height / PREVIEW_QR_CODE_HEIGHT
        }

        // 绘制全部背景
        drawFullExterior(canvas, width, height)

        // A non-null result bitmap replaces the grid sweep. The label is still drawn when
        // setLabelText asked for it.
        if (resultBitmap != null) {
            // draw qr code result
            drawResultView(canvas)
        } else {
            // draw laser scanner
            drawFullLaserScanner(canvas)
        }

        // draw label text
        if (drawLabelWhatever || resultBitmap == null) {
            drawTextInfo(canvas, width)
        }
    }

    /**
     * 绘制灰色背景
     * @param canvas        绘制的画布
     * @param width         绘制的宽
     * @param height        绘制的高
     * */
    private fun drawFullExterior(canvas: Canvas, width: Int, height: Int) {
        // darken the whole view
        if (!bgAnimEnd) {
            // Launches the fade only once. While it runs, paint already holds the colour set by
            // the animator's latest update.
            if (!bgAnimStart) {
                bgAnimStart = true
                animBgAlpha(fullBackColor, canvas, width, height)
            }
        } else {
            // After the fade, the attribute colour is used directly, alpha included.
            paint.color = fullBackColor
        }
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    }

    /**
     * 绘制扫描界面动态绘制
     * */
    private fun drawFullLaserScanner(canvas: Canvas) {
        // While the sweep runs, draws the bitmap as placed by the latest update. Otherwise this
        // draw starts a new sweep and draws no grid.
        if (gridScannerAnimatorSet?.isRunning == true) {
            canvas.drawBitmap(gridLaserBitmap, gridScannerAnimMatrix, bitmapPaint)
            return
        }
        // The end is computed from the view height minus (204 + 30 + 120) dp, so the grid stops
        // above the label.
        if (0f == gridScannerEndTop) {
            gridScannerEndTop = height - (labelTextMarginBottom + dp2px(context, 30f) + gridScannerHeight)
        }
        val topAnim =
            ValueAnimator.ofFloat(gridScannerTop, gridScannerEndTop)

        // Duration grows with the distance swept, with a floor of 1200 ms. For example, 1500 px
        // gives 1500 / 1050 × 1800 ≈ 2571 ms.
        val gridScannerRealAnimDuration = MIN_GRID_TRANSLATE_ANIM_DURATION.coerceAtLeast(
            ((gridScannerEndTop - gridScannerTop) / GRID_FADE_ANIM_RADIO.toFloat() *
                    GRID_TRANSLATE_ANIM_DURATION).toLong()
        )
        topAnim.duration = gridScannerRealAnimDuration
        topAnim.interpolator = interpolator

        topAnim.addUpdateListener {
            val value = it.animatedValue as Float
            val srcHeight = gridLaserBitmap.height.toFloat()
            val srcWidth = gridLaserBitmap.width.toFloat()
            val canvasWidth = width - gridScannerLeft * 2
            gridScannerAnimMatrix.reset()
            gridScannerAnimMatrix.setTranslate(gridScannerLeft, value)
            // The scale is applied after the translation and so scales it too. The grid's top ends
            // up at value × gridScannerHeight / srcHeight, and it is stretched to the view width
            // minus 1 dp on each side.
            gridScannerAnimMatrix.postScale(canvasWidth / srcWidth, gridScannerHeight / srcHeight)
            invalidate()
        }

        // Alpha rises only to 100 of 255, so the grid peaks at about 39% opacity.
        val alphaAnim = ValueAnimator.ofInt(0, 100)
        alphaAnim.duration = GRID_FADE_ANIM_DURATION
        alphaAnim.addUpdateListener {
            val alpha = it.animatedValue as Int
            bitmapPaint.alpha = alpha
        }

        val alphaAnimReverse = ValueAnimator.ofInt(100, 0)
        alphaAnimReverse.duration = GRID_FADE_ANIM_DURATION
        // The fade-out starts 400 ms before the sweep ends and is done 200 ms before it ends.
        alphaAnimReverse.startDelay = gridScannerRealAnimDuration - GRID_FADE_ANIM_DURATION * 2
        alphaAnimReverse.addUpdateListener {
            val alpha = it.animatedValue as Int
            bitmapPaint.alpha = alpha
        }

        if (gridScannerAnimatorSet == null) {
            gridScannerAnimatorSet = AnimatorSet()
        }
        // All three animators start together, and the delay on the reverse fade sets its timing.
        gridScannerAnimatorSet?.play(topAnim)?.with(alphaAnim)?.with(alphaAnimReverse)
        gridScannerAnimatorSet?.start()
    }

    /**
     * 绘制提示文本
     * */
    private fun drawTextInfo(canvas: Canvas, width: Int) {
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.color = labelTextColor
        textPaint.textSize = labelTextSize
        // The text is centred horizontally, and textY is its baseline.
        val textX = width / 2f
        val textY = height - labelTextMarginBottom
        labelText?.let {
            canvas.drawText(it, textX, textY, textPaint)
        }
    }

    /**
     * 绘制扫描结果图片及其缩放动画
     * */
    private fun drawResultView(canvas: Canvas) {
        // Resets the alpha, because the grid fade animators leave bitmapPaint partly transparent.
        bitmapPaint.alpha = OPAQUE
        scanResultList?.apply {
            this.forEachIndexed { index, _ ->

                if (resultAnimator?.isRunning == true) {
                    if (resultBitmap != null && resultMatrixList.isNotEmpty() && resultMatrixList.size > index) {
                        canvas.drawBitmap(resultBitmap!!, resultMatrixList[index], bitmapPaint)
                    }
                } else {
                    // When no pulse is running, a matrix is added for each result so that the new
                    // animator has one per index to update.
                    resultMatrixList.add(Matrix())
                }
            }

            // Only one pulse animator runs at a time, and none is made without a bitmap.
            resultAnimator?.let {
                if (it.isRunning || resultBitmap == null)
                    return
            }
            // Scale oscillates between 1 and 1.1 every 400 ms, reversing forever until cancelled.
            val frameAnimator = ValueAnimator.ofFloat(1f, 1.1f)
            resultAnimator = frameAnimator
            frameAnimator.duration = 400L
            frameAnimator.repeatCount = -1
            frameAnimator.repeatMode = ValueAnimator.REVERSE
            frameAnimator.addUpdateListener {
                val translate = it.animatedValue as Float
                resultMatrixList.forEachIndexed { index, _ ->
                    val results = scanResultList
                    if (results != null && results.isNotEmpty() && results.size > index) {
                        results[index].rect?.apply {
                            // Centre of the result rect in view pixels.
                            val tempScanX = (scaleX(right + left)) / 2f
                            val tempScanY = (scaleY(top + bottom)) / 2f
                            resultMatrixList[index].apply {
                                reset()
                                // resultBitmapWidth / resultBitmapScaleX is the bitmap's own pixel
                                // width. This translation centres the unscaled bitmap on the rect
                                // centre.
                                setTranslate(
                                    tempScanX - resultBitmapWidth / resultBitmapScaleX / 2f,
                                    tempScanY - resultBitmapHeight / resultBitmapScaleY / 2f
                                )
                                // Scaling about the centre keeps the bitmap centred. For example,
                                // a 60 px bitmap with scale 2 and centre 500 spans 440–560, and at
                                // 1.1 it spans 434–566.
                                postScale(
                                    translate * resultBitmapScaleX,
                                    translate * resultBitmapScaleY,
                                    tempScanX,
                                    tempScanY
                                )
                            }
                        }
                    }
                }
                invalidate()
            }
            frameAnimator.start()
        }
    }

    /**
     * 释放资源
     * */
    fun release() {
        if (resultAnimator != null) {
            stopAnimator(resultAnimator)
        }
        if (gridScannerAnimatorSet != null) {
            stopAnimator(gridScannerAnimatorSet)
        }
    }

    /**
     * 设置文本
     *               labelText          需要显示的文本
     *               drawLabelWhatever  是否显示文本
     * */
    fun setLabelText(labelText: String?, drawLabelWhatever: Boolean) {
        // The text is stored either way, and it is drawn whenever no result is shown.
        this.labelText = labelText
        this.drawLabelWhatever = drawLabelWhatever
        if (this.drawLabelWhatever) {
            // postInvalidate allows this to be called from a thread other than the UI thread.
            postInvalidate()
        }
    }

    private fun animBgAlpha(color: Int, canvas: Canvas, width: Int, height: Int) {
        val valueAnimator = ValueAnimator.ofInt(0, BG_ANIM_END_ALPHA)
        valueAnimator.duration = BG_ANIM_DURATION
        valueAnimator.interpolator = AccelerateDecelerateInterpolator()
        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            // After this, drawFullExterior stops relying on the animator and paints with
            // fullBackColor.
            override fun onAnimationEnd(animation: Animator) {
                bgAnimEnd = true
            }
        })
        valueAnimator.addUpdateListener {
            val value = it.animatedValue.toString().toInt()
            // Keeps the colour's RGB and replaces only its alpha with the animated value.
            paint.color = Color.argb(value, Color.red(color), Color.green(color), Color.blue(color))
            invalidate()
        }
        valueAnimator.start()
    }

    /**
     * Maps an x value on the 1080-wide preview basis to view pixels. scaleY does the same for the
     * 1920-high basis.
     */
    private fun scaleX(number: Int): Float {
        return number * widthScaleFactor
    }

    private fun scaleY(number: Int): Float {
        return number * heightScaleFactor
    }

    /**
     * Converts dp to pixels using the display density.
     */
    private fun dp2px(context: Context, dpVal: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dpVal,
            context.resources.displayMetrics
        )
    }

    companion object {

        private const val GRID_FADE_ANIM_DURATION = 200L
        private const val GRID_TRANSLATE_ANIM_DURATION = 1800L
        /**
         * Pixel distance that corresponds to GRID_TRANSLATE_ANIM_DURATION in the sweep-duration
         * formula.
         */
        private const val GRID_FADE_ANIM_RADIO = 1050
        private const val MIN_GRID_TRANSLATE_ANIM_DURATION = 1200L
        private const val PREVIEW_QR_CODE_WIDTH = 1080f
        private const val PREVIEW_QR_CODE_HEIGHT = 1920f

        /**
         * Maximum paint alpha, 255.
         */
        private const val OPAQUE = 0xFF

        //添加动画
        private const val BG_ANIM_DURATION = 40L
        /**
         * Final backdrop alpha, 77 of 255 (about 30%).
         */
        private const val BG_ANIM_END_ALPHA = 0x4d
    }

}
