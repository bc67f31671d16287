package com.cytavel.recommend.utils

import android.os.Handler
import android.os.Looper

/**
 * Runs work on the main thread.
 */
object HandlerUtils {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    fun post(block: () -> Unit) {
        handler.post(block)
    }
}
