package com.cytavel.rewardad.ext

import android.util.Log

private const val TAG = "RewardAd"

fun logDebug(msg: String) {
    Log.d(TAG, msg)
}

fun logInfo(msg: String) {
    Log.i(TAG, msg)
}

fun logError(msg: String) {
    Log.e(TAG, msg)
}

fun log(msg: String) = logInfo(msg)

fun printLog(msg: String) = logDebug(msg)

/** Runs the block; a throw is logged and swallowed so a failing ad SDK cannot crash the host. */
inline fun runSafely(block: () -> Unit) {
    try {
        block()
    } catch (e: Throwable) {
        logError("runSafely >> $e")
    }
}

object Setting {
    /** Failures nobody needs to hear of: -3004, the screen that asked for the ad is already gone. */
    private val ignoredErrors = setOf(-3004)

    fun isIgnoredError(code: Int): Boolean = code in ignoredErrors
}
