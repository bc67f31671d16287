/*
 * Wraps MCCountDownTimer and forwards its ticks and its finish to a callback.
 */
package com.cytavel.magiccube.parser.timer

/**
 * Runs one countdown at a time; starting again cancels the running one.
 */
class CountDownTimerHelper {

    interface ICountDownCallback {
        fun onTick(millisUntilFinished: Long)
        fun onFinish()
    }

    private var timer: MCCountDownTimer? = null

    fun start(millisInFuture: Long, countDownInterval: Long, stopTime: Long, callback: ICountDownCallback) {
        // Stops the previous timer's posted ticks before the new timer replaces it.
        cancel()
        timer = object : MCCountDownTimer(millisInFuture, countDownInterval, stopTime) {
            override fun onTick(millisUntilFinished: Long) = callback.onTick(millisUntilFinished)
            override fun onFinish() = callback.onFinish()
        }.start()
    }

    fun cancel() {
        timer?.cancel()
        timer = null
    }
}
