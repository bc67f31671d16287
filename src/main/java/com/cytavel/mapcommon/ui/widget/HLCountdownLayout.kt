/*
 * Shows a countdown as a progress view plus a formatted time label, driven by an Android
 * CountDownTimer. Both children are looked up by id in onFinishInflate, so the layout must be
 * inflated with those ids before startCountdown has any visible effect. startCountdown cancels any
 * running timer. It then either runs a new timer that refreshes progress and text on each tick,
 * or, when nothing remains, jumps straight to the finished state and fires the listener.
 */
package com.cytavel.mapcommon.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.cytavel.majia.R
import com.cytavel.mapcommon.util.formatCountdownTime

class HLCountdownLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var mCountDownTimer: CountDownTimer? = null
    private var mHLCountdownView: HLCountdownView? = null
    private var mHLCountdownTextView: TextView? = null
    private var mCountdownDelayed: Long = 0
    /**
     * This is the denominator for progress; it can exceed the remaining delay, so progress may
     * start partway.
     */
    private var mTotalDelayed: Long = 0
    private var mICountdownFinish: ICountdownFinish? = null

    override fun onFinishInflate() {
        super.onFinishInflate()

        mHLCountdownView = findViewById(R.id.hlCountdownView)
        mHLCountdownTextView = findViewById(R.id.hlCountdownText)

        // A missing label view skips font loading, and a failed asset load is caught so the
        // default typeface stays.
        mHLCountdownTextView?.let { textView ->
            try {
                val typeFace = Typeface.createFromAsset(context.assets, "DINAlternate.ttf")
                textView.typeface = typeFace

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun startCountdown(
        totalDelayed: Long,
        delayed: Long,
        interval: Long = 1000 / 60,
        countdownFinish: ICountdownFinish? = null
    ) {
        // Cancelling first keeps one timer per layout; a cancelled timer never reaches onFinish,
        // and the previous listener is overwritten below.
        mCountDownTimer?.cancel()
        mTotalDelayed = totalDelayed
        mCountdownDelayed = delayed
        mICountdownFinish = countdownFinish

        // A delay of zero or less finishes at once, synchronously, without changing visibility.
        if (delayed > 0) {
            // 启动倒计时
            visibility = View.VISIBLE
            mHLCountdownTextView?.text = formatCountdownTime(delayed)
            // The tick interval is capped at delayed; for example, delayed 10 ms with the default
            // interval ticks every 10 ms.
            mCountDownTimer = object : CountDownTimer(delayed, Math.min(interval, delayed)) {
                override fun onFinish() {
                    mHLCountdownView?.refreshProgress(1.0f)
                    mICountdownFinish?.onCountdownFinish()
                    mHLCountdownTextView?.text = formatCountdownTime(0)
                    // Clearing the listener after it fires means it runs at most once per start.
                    mICountdownFinish = null
                }

                override fun onTick(millisUntilFinished: Long) {
                    // Example: a total of 60000 ms with 45000 ms left gives progress 0.25.
                    mHLCountdownView?.refreshProgress(((mTotalDelayed - millisUntilFinished) * 1.0f) / mTotalDelayed)
                    mHLCountdownTextView?.text = formatCountdownTime(millisUntilFinished)
                }

            }
            mCountDownTimer?.start()

        } else {
            // 结束倒计时
            mHLCountdownView?.refreshProgress(1.0f)
            mICountdownFinish?.onCountdownFinish()
            mHLCountdownTextView?.text = formatCountdownTime(0)
            mICountdownFinish = null
        }
    }

    fun stopCountdown() {
        // This stops ticks without calling onFinish, so the listener is not notified and progress
        // stays where it was.
        mCountDownTimer?.cancel()
    }

    interface ICountdownFinish {
        fun onCountdownFinish()
    }
}
