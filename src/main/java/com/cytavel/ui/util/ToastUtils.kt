package com.cytavel.ui.util

import android.os.Build
import android.os.Handler
import android.os.Message
import android.widget.Toast

/**
 * On Android 7.1 a toast shown after its window token has gone throws BadTokenException from the toast's own
 * handler; [hook] wraps that handler so the toast is dropped instead. Other versions need nothing.
 */
object ToastUtils {

    @JvmStatic
    fun hook(toast: Toast) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) return
        try {
            val tn = Toast::class.java.getDeclaredField("mTN").apply { isAccessible = true }.get(toast)
            val handlerField = tn.javaClass.getDeclaredField("mHandler").apply { isAccessible = true }
            val handler = handlerField.get(tn) as Handler
            handlerField.set(tn, object : Handler(handler.looper) {
                override fun handleMessage(msg: Message) {
                    try {
                        handler.handleMessage(msg)
                    } catch (e: RuntimeException) {
                    }
                }
            })
        } catch (e: ReflectiveOperationException) {
        }
    }
}
