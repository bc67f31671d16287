package com.cytavel.android.component.logger.core

/**
 * Receives every HiLogger line, whether or not HiLogger itself prints to logcat. [priority] is an
 * android.util.Log level (Log.DEBUG, Log.INFO, ...).
 */
interface ILogger {
    fun log(priority: Int, tag: String, msg: String)
}
