package com.cytavel.magiccube.parser.timer

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * Counts down on the main thread from [millisInFuture], ticking every [countDownInterval] ms, and
 * finishes once the remaining time reaches [stopTime] instead of 0.
 */
abstract class MCCountDownTimer(
    private val millisInFuture: Long,
    private val countDownInterval: Long,
    private val stopTime: Long
) {
    private val handler = Handler(Looper.getMainLooper())
    private var stopAt = 0L
    private var cancelled = true

    abstract fun onTick(millisUntilFinished: Long)

    abstract fun onFinish()

    private val tick = object : Runnable {
        override fun run() {
            if (cancelled) return
            val left = stopAt - SystemClock.elapsedRealtime()
            if (left <= stopTime) {
                cancelled = true
                onFinish()
                return
            }
            onTick(left)
            if (cancelled) return
            val next = minOf(countDownInterval, left - stopTime)
            handler.postDelayed(this, maxOf(next, 0L))
        }
    }

    /**
     * Starts again from the full time; the first tick comes at once.
     */
    @Synchronized
    fun start(): MCCountDownTimer {
        cancelled = false
        handler.removeCallbacks(tick)
        stopAt = SystemClock.elapsedRealtime() + millisInFuture
        handler.post(tick)
        return this
    }

    @Synchronized
    fun cancel() {
        cancelled = true
        handler.removeCallbacks(tick)
    }
}
