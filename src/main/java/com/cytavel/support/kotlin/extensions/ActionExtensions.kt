package com.cytavel.support.kotlin.extensions

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/** The window within which a second throttled action is dropped, in milliseconds. */
const val DEFAULT_THROTTLE_INTERVAL = 500L

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

private val throttleLock = Any()

private var lastThrottledRun: Long? = null

/**
 * Runs [action] unless a throttled action already ran less than [interval] ms ago. All the
 * throttle forms (throttleClick, throttleRun, throttleFirst, throttle, clickWithTrigger) share
 * one clock, so a double tap on two buttons also runs only the first.
 */
fun throttleClick(interval: Long = DEFAULT_THROTTLE_INTERVAL, action: () -> Unit) {
    val now = SystemClock.elapsedRealtime()
    synchronized(throttleLock) {
        val last = lastThrottledRun
        if (last != null && now - last < interval) {
            return
        }
        lastThrottledRun = now
    }
    action()
}

fun throttleRun(interval: Long = DEFAULT_THROTTLE_INTERVAL, action: () -> Unit) = throttleClick(interval, action)

fun throttleFirst(interval: Long = DEFAULT_THROTTLE_INTERVAL, action: () -> Unit) = throttleClick(interval, action)

fun throttle(interval: Long = DEFAULT_THROTTLE_INTERVAL, action: () -> Unit) = throttleClick(interval, action)

fun clickWithTrigger(interval: Long = DEFAULT_THROTTLE_INTERVAL, action: () -> Unit) = throttleClick(interval, action)

/** Runs [action] on the main thread after [delayMillis] ms; with no delay, after the current message. */
fun runDelayed(delayMillis: Long = 0L, action: () -> Unit) {
    mainHandler.postDelayed(action, delayMillis)
}
