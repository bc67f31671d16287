package com.cytavel.publicbundle.logger

import android.util.Log
import com.cytavel.android.component.logger.core.HiLogger

/**
 * The bundles' logger: every line goes through HiLogger, so HiLogger's switch and installed
 * logger apply to it too. Messages may be any object; a Throwable is written with its stack trace.
 * info logs at INFO, w at WARN, e and error at ERROR, the rest at DEBUG.
 */
object Logger {

    private const val TAG = "Logger"

    @JvmStatic
    fun d(msg: Any?) = HiLogger.println(Log.DEBUG, TAG, msg)

    @JvmStatic
    fun d(tag: String?, msg: Any?) = HiLogger.println(Log.DEBUG, tag, msg)

    @JvmStatic
    fun debug(msg: Any?) = HiLogger.println(Log.DEBUG, TAG, msg)

    @JvmStatic
    fun debug(tag: String?, msg: Any?) = HiLogger.println(Log.DEBUG, tag, msg)

    @JvmStatic
    fun debugLog(msg: Any?) = HiLogger.println(Log.DEBUG, TAG, msg)

    @JvmStatic
    fun log(msg: Any?) = HiLogger.println(Log.DEBUG, TAG, msg)

    @JvmStatic
    fun log(tag: String?, msg: Any?) = HiLogger.println(Log.DEBUG, tag, msg)

    @JvmStatic
    fun info(msg: Any?) = HiLogger.println(Log.INFO, TAG, msg)

    @JvmStatic
    fun info(tag: String?, msg: Any?) = HiLogger.println(Log.INFO, tag, msg)

    @JvmStatic
    fun w(msg: Any?) = HiLogger.println(Log.WARN, TAG, msg)

    @JvmStatic
    fun w(tag: String?, msg: Any?) = HiLogger.println(Log.WARN, tag, msg)

    @JvmStatic
    fun w(tag: String?, msg: Any?, tr: Throwable?) =
        HiLogger.println(Log.WARN, tag, if (tr == null) msg else "$msg\n${Log.getStackTraceString(tr)}")

    @JvmStatic
    fun e(msg: Any?) = HiLogger.println(Log.ERROR, TAG, msg)

    @JvmStatic
    fun e(tag: String?, msg: Any?) = HiLogger.println(Log.ERROR, tag, msg)

    @JvmStatic
    fun error(msg: Any?) = HiLogger.println(Log.ERROR, TAG, msg)

    @JvmStatic
    fun error(tag: String?, msg: Any?) = HiLogger.println(Log.ERROR, tag, msg)
}
