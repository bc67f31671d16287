package com.cytavel.atlas.utils

import android.os.SystemClock

/**
 * Tells a real tap from a repeat: a tap counts when the last counted one is at least
 * [intervalMs] ago. Each instance keeps its own last tap, so one shared check throttles every
 * button that uses it.
 */
class DoubleTapCheck @JvmOverloads constructor(private val intervalMs: Long = DEFAULT_INTERVAL_MS) {

    private var lastTapTime = -1L

    /** True, and the tap is counted, unless the last counted tap is within the interval. */
    fun isValidClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastTapTime >= 0 && now - lastTapTime < intervalMs) {
            return false
        }
        lastTapTime = now
        return true
    }

    fun check(): Boolean = isValidClick()

    fun canClick(): Boolean = isValidClick()

    fun allowClick(): Boolean = isValidClick()

    fun isNotDoubleTap(): Boolean = isValidClick()

    fun isClickAllowed(): Boolean = isValidClick()

    fun a(): Boolean = isValidClick()

    companion object {
        const val DEFAULT_INTERVAL_MS = 500L
    }
}
