/*
 * Draws a solid dot with a fading ring around it, both centred at half the smaller side of the
 * view. An infinite ValueAnimator writes its current value into strokeWidth. onDraw adds
 * strokeWidth to the dot radius and also turns it into the ring's transparency. Colours, dot
 * radius and animation mode come from styleable attributes read at construction, and the animation
 * runs only between startAnim and stopAnim.
 */
package com.cytavel.eco_middle_business.widget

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
import com.cytavel.vehicleplatform.utils.dp2px

class EcoRipplePointView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): View(context, attrs, defStyleAttr) {

    private var smallPointColor = ContextCompat.getColor(
        context,
        R.color.eco_common_color_0b82f1
    )
    private var bigPointColor = ContextCompat.getColor(
        context,
        R.color.eco_common_color_330b82f1
    )
    private var innerRadius = DeviceUtil.dip2px(context, 4f).toFloat()

    private var strokeWidth = 0f

    private var paint = Paint()

    private val animator by lazy {
        // Styleable index 2 selects the mode. 0 grows the ring in 1dp steps to 4dp and drops back
        // to 0 within each 1000 ms cycle; any other value grows it from 0 to 4dp and restarts.
        context.obtainStyledAttributes(attrs, com.cytavel.hellobikeatlas.R.styleable.EcoRipplePointView).run { val mode = getInteger(2, 0); recycle(); mode }.let {
            when (it) {
                0 -> ValueAnimator.ofFloat(0f, 1.dp2px().toFloat(), 2.dp2px().toFloat(), 3.dp2px().toFloat(), 4.dp2px().toFloat(), 0f)
                else -> ValueAnimator.ofFloat(0f, 4.dp2px().toFloat())
            }
        }.apply {
            setDuration(1000)
        }
    }

    init {
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        // Reading animator here forces the lazy block to run during construction.
        animator.let {
            it.repeatCount = ValueAnimator.INFINITE
            it.addUpdateListener { animator ->
                strokeWidth = animator.animatedValue as? Float ?: 0f
                invalidate()
            }
        }
        val attrsArray = context.obtainStyledAttributes(attrs, com.cytavel.hellobikeatlas.R.styleable.EcoRipplePointView)
        bigPointColor = attrsArray.getColor(0, bigPointColor)
        smallPointColor = attrsArray.getColor(3, smallPointColor)
        // Replaces the DeviceUtil default and falls back to 4dp when index 1 is absent.
        innerRadius = attrsArray.getDimension(
            1,
            4.dp2px().toFloat()
        )
        attrsArray.recycle()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.drawColor(Color.TRANSPARENT)
        val cx = Math.min(width,height)/2.0f
        paint.color = bigPointColor
        // Set after color because setColor also replaces the alpha. Example: innerRadius 4dp and
        // strokeWidth 2dp give 255 - 0.5 * 255, truncated to 127; at 4dp the alpha reaches 0.
        paint.alpha = (255f - strokeWidth / innerRadius * 255f).toInt()
        canvas?.drawCircle(cx, cx, innerRadius + strokeWidth, paint)
        paint.color = smallPointColor
        paint.alpha = 255
        canvas?.drawCircle(cx ,cx, innerRadius, paint)
    }

    fun startAnim(){
        if (!animator.isRunning) {
            animator.start()
        }
    }

    fun stopAnim(){
        if (animator.isRunning) {
            // end jumps to the final value and notifies the update listener, leaving strokeWidth
            // at 0 in mode 0 or at 4dp otherwise.
            animator.end()
        }
    }

    /**
     * 内部圆点
     */
    var innerPointColor: Int
        get() = smallPointColor
        set(color) {
            smallPointColor = color
            invalidate()
        }

    /**
     * 外部纹路颜色
     */
    var outerPointColor: Int
        get() = bigPointColor
        set(color) {
            bigPointColor = color
            invalidate()
        }

}
