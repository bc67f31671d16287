package com.cytavel.configcenterclient

import android.util.Log

/**
 * Log of the config center. Verbose lines are written only while the applied configuration enables
 * logging; errors always are.
 */
object ConfigLogger {

    @Volatile
    private var logEnabled = false

    @JvmStatic
    fun setLogEnabled(enabled: Boolean) {
        logEnabled = enabled
    }

    @JvmStatic
    fun isDebug(): Boolean = logEnabled

    @JvmStatic
    fun v(tag: String, msg: String) {
        if (logEnabled) {
            Log.v(tag, msg)
        }
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
