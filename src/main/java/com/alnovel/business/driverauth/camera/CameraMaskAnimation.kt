/*
 * Draws a camera recording overlay: a grid bitmap that sweeps across the camera area and a large
 * countdown number, both rotated by `direction`. The caller first supplies sizes through
 * setCameraSize and setTotalWidth, because onDraw draws nothing while the camera size is zero.
 * startAnimation then starts a CountDownTimer and requests a draw. Each draw starts the scan
 * AnimatorSet when it is idle, and the animators' updates trigger further draws. When the timer
 * finishes it clears `isRunning`, calls the stored callback and cancels the animators, so the next
 * draw paints nothing.
 */
package com.alnovel.business.driverauth.camera

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.os.CountDownTimer
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.cytavel.ads.ext.getDp2px
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.BitmapUtils
import com.cytavel.publicbundle.utils.DeviceUtil
import com.cytavel.vehicle.ui.utils.dpToPx
import com.alnovel.business.utils.TypefacesTools

class CameraMaskAnimation @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {
    // 手机宽度
    private val screenWidth = DeviceUtil.getScreenWidth(context as Activity)

    // 手机高度
    private val screenHeight = DeviceUtil.getScreenHeight(context as Activity)

    /**
     * Canvas rotation in degrees, applied to both the grid and the countdown text.
     */
    var direction = 90f

    /**
     * Length in milliseconds of one grid sweep; the fade-out is timed to end with it.
     */
    private val animDuration = 2500

    private val fadeDuration = 200

    private val labelTopDp = 26

    private val labelXDp = 27

    private val labelSizeDp = 42

    private var totalWidth = 0

    private var totalHeight = 0

    var topMargin = 0f

    private var cameraWidth = 0

    private var cameraHeight = 0

    private var animatorSet: AnimatorSet? = null

    private var isRunning = false

    private var callBack: (() -> Unit)? = null

    private var scanLength = 0f

    var recordTime: Int = 5

    private var countdownValue = 5

    /**
     * The text size comes from a separate sp conversion at 120 sp rather than from the labelSizeDp
     * scaling.
     */
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = com.cytavel.chezhu.common.DeviceUtil.sp2px(context, 120f).toFloat()
        typeface = TypefacesTools.getTypeface(context)
        color = resources.getColor(R.color.white)
    }

    private val scanMatrix = Matrix()

    private val gridSrcBm: Bitmap =
        BitmapFactory.decodeResource(resources, R.drawable.hitch_video_scan_grid_bg)

    /**
     * Scaled copy of gridSrcBm that setCameraSize rebuilds; until then it is the unscaled source.
     */
    private var gridBm: Bitmap = gridSrcBm

    private val gridPaint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
        alpha = 255
    }
    /**
     * The timer length is fixed here from recordTime's value at construction (5 s), so later
     * assignments to recordTime only change what reset shows.
     */
    private val countDownTimer: CountDownTimer =
        object : CountDownTimer(recordTime * 1000L, 1000L) {

            override fun onFinish() {
                isRunning = false
                callBack?.invoke()
                postInvalidate()
                animatorSet?.removeAllListeners()
                animatorSet?.cancel()
                cancel()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Rounds up so the number runs from the full seconds down to 1, for example 4300
                // ms left gives 4 + 1 = 5 and 800 ms gives 1.
                countdownValue = (millisUntilFinished / 1000).toInt() + 1
                postInvalidate()
            }
        }

    // 按屏幕宽度与设计稿宽度 375 的比例换算
    private fun scaleToScreen(size: Int): Double {
        // Example: a 1080 px wide screen at density 3 has dpToPx(375) = 1125, so each size is
        // multiplied by 0.96.
        return screenWidth.toDouble() / dpToPx(375) * size
    }

    private fun drawCountdown(canvas: Canvas) {
        if (!isRunning) {
            return
        }
        canvas.save()
        // With direction at 90, rotated x runs down the view and negated rotated y runs rightward,
        // so the text x places it vertically and the negative y places it horizontally.
        canvas.rotate(direction)
        canvas.drawText(
            "$countdownValue",
            (totalHeight / 2 - scaleToScreen(dpToPx(labelXDp))).toFloat(),
            (-(scaleToScreen(dpToPx(labelTopDp - labelSizeDp)) + cameraWidth / 2)).toFloat(), textPaint
        )
        canvas.restore()

    }

    private fun isValid(): Boolean {
        // Zero until setCameraSize has given both dimensions a value.
        return cameraWidth * cameraHeight > 0
    }

    private fun drawScanGrid(canvas: Canvas) {
        if (!isRunning) return

        if (animatorSet != null && animatorSet!!.isRunning) {
            canvas.save()
            canvas.translate(
                 (cameraWidth + (totalWidth - cameraWidth) / 2 + getDp2px(60)).toFloat(),
                ((totalHeight - cameraHeight) / 2).toFloat()
            )
            canvas.rotate(direction)
            canvas.drawBitmap(gridBm, scanMatrix, gridPaint)
            canvas.restore()
        } else {
            // A scan length that was never set falls back to the camera width.
            if (scanLength == 0f) {
                scanLength = cameraWidth.toFloat()
            }
            if (animatorSet == null) {
                // Built once and reused, so a later redraw after a sweep ends (such as a countdown
                // tick) restarts the same sweep while the countdown runs.
                animatorSet = AnimatorSet().apply {
                play(ValueAnimator.ofFloat(0F, scanLength).apply {
                    duration = animDuration.toLong()
                    interpolator = DecelerateInterpolator(0.8f)
                    addUpdateListener { animator ->
                        val transY = animator.animatedValue as Float
                        scanMatrix.reset()
                        scanMatrix.setTranslate(0f, transY)
                        invalidate()
                    }
                })?.with(ValueAnimator.ofInt(0, 100).apply {
                    duration = fadeDuration.toLong()
                    // Fades to at most alpha 100, replacing the paint's initial 255.
                    addUpdateListener { animator -> gridPaint.alpha = animator.animatedValue as Int }
                })?.with(ValueAnimator.ofInt(100, 0).apply {
                    duration = fadeDuration.toLong()
                    // Begins at 2300 ms, so the fade-out ends together with the 2500 ms sweep.
                    startDelay = animDuration - fadeDuration.toLong()
                    addUpdateListener { animator -> gridPaint.alpha = animator.animatedValue as Int }
                })
                }
            }
            animatorSet?.start()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (!isValid()) {
            return
        }
        // Overwrites any value from setTotalHeight with the measured height on every valid draw.
        totalHeight = measuredHeight
        canvas?.let {
            // The grid is drawn first so the countdown number paints over it.
            drawScanGrid(it)
            drawCountdown(it)
        }
    }

    fun reset() {
        // The countdown is dropped too, so a reset run never reports its end, and the redraw clears
        // its number.
        countDownTimer.cancel()
        isRunning = false
        countdownValue = recordTime
        postInvalidate()
    }

    fun setCameraSize(cameraWidth: Int, cameraHeight: Int) {
        this.cameraWidth = if (cameraWidth > screenWidth) {
            screenWidth
        } else {
            cameraWidth
        }
        this.cameraHeight = if (cameraHeight > screenHeight) {
            screenHeight
        } else {
            cameraHeight
        }
        //进行适配
        gridBm = BitmapUtils.zoomImage(
            gridSrcBm, this.cameraHeight.toDouble(),
            gridSrcBm.height.toDouble()
        )
    }

    fun setTotalWidth(totalWidth: Int) {
        this.totalWidth = if (totalWidth > screenWidth) {
            screenWidth
        } else {
            totalWidth
        }
    }

    fun setTotalHeight(totalHeight: Int) {
        this.totalHeight = if (totalHeight > screenHeight) {
            screenHeight
        } else {
            totalHeight
        }
    }

    fun startAnimation(callBack: () -> Unit) {
        // A second call while running is ignored and keeps the first callback.
        if (isRunning) return
        this.callBack = callBack
        isRunning = true
        // The first draw is what starts the scan animator.
        postInvalidate()
        countDownTimer.start()
    }

    override fun onDetachedFromWindow() {
        countDownTimer.cancel()
        animatorSet?.cancel()
        isRunning = false
        // The callback is dropped so a detached view keeps no reference to it.
        callBack = null
        super.onDetachedFromWindow()
    }


}
