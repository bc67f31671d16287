package com.cytavel.scancode.decoding

import android.app.Activity
import android.os.Handler
import android.os.Looper

/**
 * Closes a scan screen left open without a result for five minutes, so the camera is not kept on.
 */
class InactivityTimer(private val activity: Activity) {
    private val handler = Handler(Looper.getMainLooper())
    private val finishTask = Runnable { if (!activity.isFinishing) activity.finish() }

    init {
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS)
    }

    fun shutdown() {
        handler.removeCallbacks(finishTask)
    }

    companion object {
        private const val INACTIVITY_DELAY_MS = 5 * 60 * 1000L
    }
}
