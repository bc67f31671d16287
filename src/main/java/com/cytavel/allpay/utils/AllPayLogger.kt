/*
 * Writes debug lines to logcat under the "AllPay" tag; a null message is written as an empty line.
 */
package com.cytavel.allpay.utils

import android.util.Log

object AllPayLogger {
    @JvmStatic
    fun log(msg: String?) {
        Log.d("AllPay", msg ?: "")
    }
}
