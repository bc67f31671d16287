/*
 * Small UI helpers for two-digit number formatting, running code on the main thread, and a shared
 * click throttle.
 */
package com.cytavel.magiccube.utils

import android.os.Looper
import com.cytavel.magiccube.v2.configs.Constants
import java.text.DecimalFormat

object UIUtils {

    /**
     * Pads to at least two integer digits: 5 becomes "05", while 123 stays "123".
     */
    private val decimalFormat = DecimalFormat("00")

    fun formatNumber(number: Number): String {
        return decimalFormat.format(number)
    }

    fun runOnMainThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        }
        else {
            // Off the main thread the block is posted to the application handler and runs after
            // this call returns.
            Constants.getApplicationHandler().post (Runnable {
                block()
            })
        }
    }

    private var lastCallTime: Long = 0

    fun isThrottled(interval: Long = 500): Boolean {
        val currentTime = System.currentTimeMillis()
        val timeDiff = currentTime - lastCallTime

        // All callers share one timestamp. With interval 500, a call at 1300 ms after one at 1000
        // is blocked. Blocked calls keep the old timestamp, so a call at 1600 passes.
        if (timeDiff in 1 until interval) {
            return true // 限制点击，间隔时间小于指定间隔
        }

        lastCallTime = currentTime
        return false // 可以执行点击操作
    }
}
