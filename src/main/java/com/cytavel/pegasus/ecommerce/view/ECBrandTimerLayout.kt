/*
 * Shows a countdown to a deadline timestamp as two-digit hours, minutes and seconds. A day count
 * appears only when more than three days remain. bindData measures the remaining time against
 * System.currentTimeMillis and starts ECCountDownTimerHelper with a 1000 ms interval, with this
 * view as the callback for onTick and onFinish. The stored deadline lets detach, focus loss and
 * hiding cancel the helper, while attach, focus gain and becoming visible rebind and recompute
 * from the current clock.
 */
package com.cytavel.pegasus.ecommerce.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.cytavel.majia.R
import com.cytavel.pegasus.ecommerce.exts.toPxFromInt
import com.cytavel.pegasus.ecommerce.utils.ECCountDownTimerHelper
import com.cytavel.pegasus.ecommerce.utils.ECommerceTextUtils
import com.cytavel.pegasus.ecommerce.utils.TypefaceUtils
import kotlinx.android.synthetic.main.ec_layout_brand_timer.view.*

class ECBrandTimerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ECCountDownTimerHelper.ICountDownCallback {
    companion object {
        // 超过三天时显示天数
        private const val THREE_DAYS_MILLIS = 259_200_000
    }

    // This is null until the first bindData call, and the lifecycle hooks only restart when it is
    // set.
    private var deadline:Long? = null

    // One drawable instance serves as the background of the hour, minute and second views.
    private val timeBg by lazy {
        GradientDrawable().apply {
            setColor(Color.parseColor("#F0F3F5"))
            setStroke(1, Color.parseColor("#E1E6EB"))
            cornerRadius = 4.toPxFromInt().toFloat()
        }
    }

    init {
        val view =
            LayoutInflater.from(context).inflate(R.layout.ec_layout_brand_timer, this, true)
        val typeface =
            TypefaceUtils.loadTypeface(context, "DINAlternate")
        view.tvDay.typeface = typeface
        view.tvSecond.typeface = typeface

        view.tvMinutes.typeface = typeface
        view.tvHour.typeface = typeface

        view.tvHour.background = timeBg
        view.tvMinutes.background = timeBg
        view.tvSecond.background = timeBg
    }

    private val helper = ECCountDownTimerHelper()

    private fun onExpire(){
        onTick(0)
    }

    fun bindData(deadline: Long,reStart:Boolean = false) {
        // Binding the same deadline again is ignored unless reStart is true. The lifecycle hooks
        // pass true so the remaining time is recomputed.
        if(!reStart&&this.deadline!=null&&deadline == this.deadline)return
        this.deadline = deadline
        val serverNow = System.currentTimeMillis()
        val remaining = (deadline - serverNow)
        // A deadline already past clamps to 0 and shows zeros without starting the helper.
        val safeDuration = if (remaining > 0) remaining else 0L
        helper.cancelAll()
        if (safeDuration <= 0) {
            onExpire()
            return
        }
        val interval = 1000L

        // 启动倒计时
        helper.start(safeDuration, interval, 0, this)
        // Draws the starting value right away instead of waiting for the first tick.
        onTick(safeDuration)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Reattaching restarts the countdown from the stored deadline, and detaching cancels it.
        deadline?.let {
            bindData(it,true)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        helper.cancelAll()

    }

    override fun onFinish() {
        onTick(0)
    }

    override fun onTick(time: Long) {
        val day: Long
        val hour: Long
        val minute: Long
        val second: Long
        // Example: 273,600,000 ms gives day 3 and hour 4. Below the threshold, hours are not
        // wrapped into days, so 2 days shows hour 48.
        if (time > THREE_DAYS_MILLIS) {
            val daySecond=24*60*60* 1000L
            day = time / (daySecond)
            val daySurplus = time - day * daySecond
            val hourInterval = 60 * 60 * 1000L
            hour = daySurplus / hourInterval
            val hourSurplus = daySurplus - hour * (hourInterval)
            minute = hourSurplus / (60 * 1000L)
            second = (hourSurplus - minute * (60 * 1000L)) / 1000
            tvDay.visibility = VISIBLE
            tvDay.text = "${day}天"
        } else {
            val hourInterval = 60 * 60 * 1000L
            hour = time / hourInterval
            val hourSurplus = time - hour * (hourInterval)
            minute = hourSurplus / (60 * 1000L)
            second = (hourSurplus - minute * (60 * 1000L)) / 1000
            tvDay.visibility = GONE
        }
        tvHour.text = ECommerceTextUtils.formatTwoDigits(hour)
        tvMinutes.text = ECommerceTextUtils.formatTwoDigits(minute)
        tvSecond.text = ECommerceTextUtils.formatTwoDigits(second)

    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Losing focus stops the ticking, and regaining it recomputes the time from the clock.
        if(!hasWindowFocus){
            helper.cancelAll()
        }else{
            deadline?.let {
                bindData(it,true)
            }
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // INVISIBLE and GONE both cancel the helper, and VISIBLE restarts from the stored deadline
        // if there is one.
        if(visibility!=VISIBLE){
            helper.cancelAll()
        }else{
            deadline?.let {
                bindData(it,true)
            }
        }
    }
}
