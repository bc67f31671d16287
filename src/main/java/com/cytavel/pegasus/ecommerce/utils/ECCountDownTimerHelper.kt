/*
 * Keeps at most one countdown per combination of duration, interval and stop time, stored in a
 * concurrent map under a key built from those three values. start either reuses the timer already
 * under that key, only swapping its callback, or creates, starts and stores a new one. Finishing,
 * a lost callback, cancel and cancelAll all remove entries. Callbacks are held weakly, so the
 * helper does not keep their owners alive.
 */
package com.cytavel.pegasus.ecommerce.utils

import com.cytavel.magiccube.parser.timer.MCCountDownTimer

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

class ECCountDownTimerHelper {
    private val timers = ConcurrentHashMap<String, CountDownTimerManager>()

    inner class CountDownTimerManager(
        private val millisInFuture: Long,
        private val countDownInterval: Long,
        private val stopTime: Long
    ) : MCCountDownTimer(millisInFuture, countDownInterval, stopTime) {
        // Weak so the timer cannot keep the callback's owner in memory; once that owner is
        // collected, the next tick cancels the timer.
        private var callback: WeakReference<ICountDownCallback>? = null
        override fun onFinish() {
            callback?.get()?.onFinish()
            // Passes this timer's own three values to cancel, matching buildKey, so the finished
            // timer leaves the map and a later start with the same values makes a fresh one.
            cancel(millisInFuture, countDownInterval, stopTime)
        }

        override fun onTick(millisUntilFinished: Long) {
            callback?.get()?.onTick(millisUntilFinished) ?: run {
                cancel(millisInFuture, countDownInterval, stopTime)
            }
        }

        fun setCallback(callback: ICountDownCallback) {
            this.callback = WeakReference(callback)
        }
    }

    /**
     * For example, 60000, 1000 and 0 give "60000_1000_0"; timers with equal values share one key.
     */
    private fun buildKey(millisInFuture: Long, countDownInterval: Long, stopTime: Long): String {
        return "${millisInFuture}_${countDownInterval}_${stopTime}"
    }

    fun cancelAll() {
        if (timers.isEmpty()) {
            return
        }
        timers.forEach {
            it.value.cancel()
        }
        timers.clear()
    }

    fun cancel(millisInFuture: Long, countDownInterval: Long, stopTime: Long) {
        val key = buildKey(millisInFuture, countDownInterval, stopTime)
        val timer: CountDownTimerManager? = timers[key]
        if (timer != null) {
            timer.cancel()
            timers.remove(key)
        }
    }

    fun start(
        millisInFuture: Long,
        countDownInterval: Long,
        stopTime: Long,
        callback: ICountDownCallback
    ) {
        val key = buildKey(millisInFuture, countDownInterval, stopTime)
        var timer: CountDownTimerManager? = timers[key]
        // Already running: the countdown is not restarted, and only the new callback replaces the
        // old one.
        if (timer != null) {
            timer.setCallback(callback)
            return
        }
        //没有启动过
        timer = CountDownTimerManager(millisInFuture, countDownInterval, stopTime)
        timer.setCallback(callback)
        timer.start()
        timers[key] = timer
    }

    interface ICountDownCallback {
        fun onTick(millisUntilFinished: Long)
        fun onFinish()
    }
}
