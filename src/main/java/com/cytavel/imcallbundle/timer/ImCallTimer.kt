package com.cytavel.imcallbundle.timer

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

/** Counts the talk time of the call in progress and ticks its screens once a second. */
object ImCallTimer {
    interface TimerCallback {
        fun onTimerTick()
    }

    private val handler = Handler(Looper.getMainLooper())
    private val callbacks = CopyOnWriteArrayList<TimerCallback>()
    private var startedAt = 0L
    private val tick = object : Runnable {
        override fun run() {
            callbacks.forEach { it.onTimerTick() }
            handler.postDelayed(this, 1000L)
        }
    }

    @JvmStatic
    fun start() {
        if (startedAt > 0) return
        startedAt = SystemClock.elapsedRealtime()
        handler.postDelayed(tick, 1000L)
    }

    @JvmStatic
    fun stop() {
        startedAt = 0L
        handler.removeCallbacks(tick)
    }

    /** Talk time in ms; 0 while the call is not connected. */
    @JvmStatic
    fun getDuration(): Long = if (startedAt > 0) SystemClock.elapsedRealtime() - startedAt else 0L

    /** "mm:ss", or "h:mm:ss" past an hour. */
    @JvmStatic
    fun getFormattedTime(): String {
        val seconds = getDuration() / 1000
        val h = seconds / 3600
        val m = seconds / 60 % 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s) else String.format(Locale.US, "%02d:%02d", m, s)
    }

    @JvmStatic
    fun addCallback(callback: TimerCallback) {
        callbacks.addIfAbsent(callback)
    }

    @JvmStatic
    fun removeCallback(callback: TimerCallback) {
        callbacks.remove(callback)
    }
}
