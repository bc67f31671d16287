/*
 * Countdown display for the shop. The companion splits milliseconds into zero-padded hour, minute
 * and second strings. An instance wraps an Android CountDownTimer that pushes those strings to a
 * view every second. restart only builds the timer, so start must be called after it, and onFinish
 * hands isSecKill to the given function.
 */
package com.cytavel.pegasus.ecommerce.utils

import android.os.CountDownTimer

import com.cytavel.pegasus.ecommerce.view.ECCuntDownTimerView

class ECommerceTimer {
    companion object {
        fun formatDuration(millis: Long): String {
            val timeStrArray = splitDuration(millis)
            var timeStr = "00:00:00"
            try {
                timeStr = "${timeStrArray[0]}:${timeStrArray[1]}:${timeStrArray[2]}"
            } catch (e: Exception) {
            }
            return timeStr
        }

        /**
         * Example: 3725000 ms is 3725 s, which gives "01", "02" and "05". Hours are not capped, so
         * 100 hours gives "100". Anything under one second, zero or negative yields "00" three
         * times.
         */
        fun splitDuration(millis: Long): Array<String> {
            val arr: Array<String> = Array(3) { "" }
            if (millis > 0) {
                val seconds: Long = millis / 1000
                if (seconds > 0L) {
                    val hour = (seconds / 60) / 60
                    val minute = (seconds - (hour * 60 * 60)) / 60
                    val second = seconds - (hour * 60 * 60) - (60 * minute)
                    val hourStr: String = if (hour < 10L) "0$hour" else "$hour"
                    val minuteStr: String =
                        if (minute < 10L) "0$minute" else "$minute"
                    val secondStr =
                        if (second < 10L) "0$second" else "$second"
                    arr[0] = hourStr
                    arr[1] = minuteStr
                    arr[2] = secondStr
                    return arr
                }
            }
            arr[0] = "00"
            arr[1] = "00"
            arr[2] = "00"
            return arr
        }
    }

    private var timer: CountDownTimer? = null

    fun start() {
        timer?.start()
    }

    /**
     * Cancels and drops any previous timer first, so two countdowns never drive this instance at
     * once.
     */
    fun restart(millis: Long, view: ECCuntDownTimerView, isSecKill: Boolean, function: ((isSecKill: Boolean) -> Unit)?) {
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
        // Not started here; the view changes only after a following start call, ticking every 1000
        // ms.
        timer = object : CountDownTimer(millis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val timeArray = splitDuration(millisUntilFinished)
                view.setData(timeArray[0], timeArray[1], timeArray[2])
            }
            // The view is not updated on finish, so it keeps the values from the last tick.
            override fun onFinish() {
                function?.invoke(isSecKill)
            }
        }
    }

    /**
     * Keeps the timer object, so a later start runs it again from its full length.
     */
    fun cancel() {
        timer?.cancel()
    }
}
