package com.cytavel.android.component.logger.core

import android.util.Log

/**
 * The app's log facade. Lines go to logcat while enabled, and to the installed extension whatever
 * the switch says.
 */
object HiLogger {

    private const val TAG = "HiLogger"

    @Volatile
    private var enabled = true

    @Volatile
    private var extension: LoggerExtension? = null

    @JvmStatic
    fun setLogger(logger: LoggerExtension?) {
        extension = logger
    }

    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /** True while lines go to logcat. */
    @JvmStatic
    fun isDebug(): Boolean = enabled

    @JvmStatic
    fun isDebuggable(): Boolean = enabled

    @JvmStatic fun log(msg: String?) = print(Log.DEBUG, TAG, msg)
    @JvmStatic fun log(tag: String?, msg: String?) = print(Log.DEBUG, tag, msg)
    @JvmStatic fun d(tag: String?, msg: String?) = print(Log.DEBUG, tag, msg)
    @JvmStatic fun i(tag: String?, msg: String?) = print(Log.INFO, tag, msg)
    @JvmStatic fun info(tag: String?, msg: String?) = print(Log.INFO, tag, msg)
    @JvmStatic fun warn(msg: String?) = print(Log.WARN, TAG, msg)
    @JvmStatic fun e(msg: String?) = print(Log.ERROR, TAG, msg)
    @JvmStatic fun e(tag: String?, msg: String?) = print(Log.ERROR, tag, msg)
    @JvmStatic fun error(tag: String?, msg: String?) = print(Log.ERROR, tag, msg)

    private fun print(priority: Int, tag: String?, msg: String?) {
        val t = tag ?: TAG
        val m = msg ?: "null"
        if (enabled) {
            Log.println(priority, t, m)
        }
        extension?.log(priority, t, m)
    }
}
