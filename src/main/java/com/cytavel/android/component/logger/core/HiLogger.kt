package com.cytavel.android.component.logger.core

import android.util.Log

/**
 * The app's logger. Lines go to logcat while enabled, and to the installed [ILogger] (if any)
 * always, so setEnabled(false) after setLogger leaves the installed logger as the only output.
 * A Throwable message is written with its stack trace.
 */
object HiLogger {

    private const val DEFAULT_TAG = "HiLogger"

    @Volatile
    private var enabled = true

    @Volatile
    private var logger: ILogger? = null

    /** Whether this is a debug build; set by the app at start-up. */
    @JvmStatic
    @Volatile
    var debug = false

    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    @JvmStatic
    fun setLogger(logger: ILogger?) {
        this.logger = logger
    }

    @JvmStatic
    fun isDebug(): Boolean = debug

    @JvmStatic
    fun isDebuggable(): Boolean = debug

    @JvmStatic
    fun println(priority: Int, tag: String?, msg: Any?) {
        val text = if (msg is Throwable) Log.getStackTraceString(msg) else msg.toString()
        val realTag = if (tag.isNullOrEmpty()) DEFAULT_TAG else tag
        if (enabled) {
            Log.println(priority, realTag, text)
        }
        logger?.log(priority, realTag, text)
    }

    @JvmStatic
    fun log(msg: Any?) = println(Log.DEBUG, null, msg)

    @JvmStatic
    fun log(tag: String?, msg: Any?) = println(Log.DEBUG, tag, msg)

    @JvmStatic
    fun d(tag: String?, msg: Any?) = println(Log.DEBUG, tag, msg)

    @JvmStatic
    fun i(msg: Any?) = println(Log.INFO, null, msg)

    @JvmStatic
    fun i(tag: String?, msg: Any?) = println(Log.INFO, tag, msg)

    @JvmStatic
    fun info(tag: String?, msg: Any?) = println(Log.INFO, tag, msg)

    @JvmStatic
    fun warn(msg: Any?) = println(Log.WARN, null, msg)

    @JvmStatic
    fun e(msg: Any?) = println(Log.ERROR, null, msg)

    @JvmStatic
    fun e(tag: String?, msg: Any?) = println(Log.ERROR, tag, msg)

    @JvmStatic
    fun error(tag: String?, msg: Any?) = println(Log.ERROR, tag, msg)
}
