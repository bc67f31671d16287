package com.cytavel.startupprotect.auto

import android.content.Context
import android.os.Looper

/** What auto protection reports: every uncaught exception, and the ones it survived (the "bandaged"). */
abstract class ExceptionHandler {
    abstract fun onUncaughtExceptionHappened(thread: Thread, throwable: Throwable)

    abstract fun onBandageExceptionHappened(throwable: Throwable)
}

/**
 * Keeps the app alive through crashes off the main thread: an uncaught exception is reported; on a worker thread
 * only that thread ends and the exception counts as bandaged, on the main thread the app's previous handler
 * takes it as before.
 */
object AutoProtection {
    @Volatile
    private var installed: ExceptionHandler? = null

    @JvmStatic
    fun start(context: Context, handler: ExceptionHandler) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        if (installed != null) {
            installed = handler
            return
        }
        installed = handler
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            val current = installed
            current?.onUncaughtExceptionHappened(thread, throwable)
            if (current != null && thread !== Looper.getMainLooper().thread) {
                current.onBandageExceptionHappened(throwable)
            } else {
                previous?.uncaughtException(thread, throwable)
            }
        }
    }
}
