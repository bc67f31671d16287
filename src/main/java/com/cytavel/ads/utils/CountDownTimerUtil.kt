package com.cytavel.ads.utils

import android.os.CountDownTimer

/** The one countdown of the splash ad: ticks every interval, tells the time left, can be stopped and resumed. */
object CountDownTimerUtil {

    interface OnCountDownTimerListener {
        fun onNext(curTime: Long)
        fun onFinish()
    }

    private var timer: CountDownTimer? = null
    private var remaining = 0L

    var isRunning = false
        private set

    fun startToCountDown(totalTime: Long, interval: Long, listener: OnCountDownTimerListener) {
        cancel()
        remaining = totalTime
        isRunning = true
        timer = object : CountDownTimer(totalTime, interval) {
            override fun onTick(millisUntilFinished: Long) {
                remaining = millisUntilFinished
                listener.onNext(millisUntilFinished)
            }

            override fun onFinish() {
                remaining = 0
                isRunning = false
                listener.onFinish()
            }
        }.start()
    }

    /** Stops the countdown and returns the time it had left (ms). */
    fun stopCountDown(): Long {
        val left = if (isRunning) remaining else 0L
        cancel()
        return left
    }

    fun cancel() {
        timer?.cancel()
        timer = null
        isRunning = false
    }
}
