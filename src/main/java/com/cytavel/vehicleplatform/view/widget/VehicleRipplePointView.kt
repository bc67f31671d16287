/*
 * Draws a solid dot with a translucent halo that keeps growing outward and fading. An infinitely
 * repeating ValueAnimator writes its value into strokeWidth and invalidates on each frame. onDraw
 * paints the halo with radius innerRadius plus that value, lowering its alpha as it grows, then
 * paints the dot over it. Colors and radii come from XML attributes at construction, the two
 * colors can be changed later, and the halo only moves between startAnim and stopAnim.
 */
package com.cytavel.vehicleplatform.view.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.DeviceUtil
import com.cytavel.vehicleplatform.utils.dpToPx

class VehicleRipplePointView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {


    /**
     * Extra halo radius in pixels, set on each animator frame. At 0 the halo is exactly as large
     * as the dot.
     */
    private var strokeWidth: Float = 0f
    private var innerRadius = DeviceUtil.dpToPx(context, 4f).toFloat()

    // the ripple grows from nothing up to the configured width
    private val animator by lazy {
        val array = context.obtainStyledAttributes(attrs, com.cytavel.hellobikeatlas.R.styleable.VehicleRipplePointView)
        val maxRippleWidth = array.getDimension(2, DeviceUtil.dpToPx(context, 4f).toFloat())
        array.recycle()
        ValueAnimator.ofFloat(0f, maxRippleWidth)
    }

    private var paint = Paint()

    private var bigPointColor = ContextCompat.getColor(context, R.color.vehicle_color_330b82f1)

    private var smallPointColor = ContextCompat.getColor(context, R.color.vehicle_color_0b82f1)

    init {
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL

        animator.repeatCount = ValueAnimator.INFINITE
        animator.addUpdateListener {
            // Falls back to 0 if the animated value is not a Float.
            strokeWidth = it.animatedValue as? Float ?: 0f
            invalidate()
        }

        context.obtainStyledAttributes(attrs, com.cytavel.hellobikeatlas.R.styleable.VehicleRipplePointView).run {
            bigPointColor = getColor(0, bigPointColor)
            smallPointColor = getColor(3, smallPointColor)
            innerRadius = getDimension(1, 4.dpToPx.toFloat())
            recycle()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.drawColor(Color.TRANSPARENT)

        // Both coordinates use half of the shorter side, so the circles are drawn at (c, c).
        val center = Math.min(width, height) / 2f
        paint.color = bigPointColor
        // The halo fades as it grows relative to the dot radius. With innerRadius 8 and
        // strokeWidth 4, alpha is 255 - 4/8*255 = 127.5, which truncates to 127; it reaches 0 when
        // strokeWidth equals innerRadius.
        paint.alpha = (255f - strokeWidth / innerRadius * 255f).toInt()
        canvas?.drawCircle(center, center, innerRadius + strokeWidth , paint)

        paint.color = smallPointColor
        paint.alpha = 255
        // The dot is drawn after the halo so that it stays fully opaque on top.
        canvas?.drawCircle(center, center, innerRadius, paint)
    }

    fun setInnerPointColor(color: Int) {
        this@VehicleRipplePointView.smallPointColor = color
        invalidate()
    }

    fun setOuterPointColor(color: Int) {
        this@VehicleRipplePointView.bigPointColor = color
        invalidate()
    }


    fun startAnim() {
        if (!animator.isRunning) {
            animator.start()
        }
    }

    /**
     * end() stops the repeating animator, and no new frames arrive until startAnim runs again.
     */
    fun stopAnim() {
        if (animator.isRunning) {
            animator.end()
        }
    }
}
