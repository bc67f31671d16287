/*
 * A process-wide logger. Each level method builds one message model and hands it to every
 * registered destination, which then filters and writes it. Destinations sit in a copy-on-write
 * list, so a dispatch already running keeps iterating its own snapshot while another thread adds a
 * destination.
 */
package com.cytavel.component.logger

import com.cytavel.component.logger.destination.BaseDestination
import com.cytavel.component.logger.model.LogLevel
import com.cytavel.component.logger.model.LogMsgModel
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Logger that writes each line to every added destination; with none added nothing is written.
 */
object Logger {

    const val TAG = "Logger"

    private val destinations = CopyOnWriteArrayList<BaseDestination>()

    @JvmStatic
    fun addDestination(destination: BaseDestination) {
        // addIfAbsent compares by equals, so adding the same destination twice leaves one entry.
        destinations.addIfAbsent(destination)
    }

    private fun dispatch(level: LogLevel, tag: String?, msg: String?) {
        // Returning early skips building the model, which captures the time and thread name.
        if (destinations.isEmpty()) {
            return
        }
        // A null tag becomes "Logger", and a null message becomes the text "null".
        val model = LogMsgModel(level, tag ?: TAG, msg.toString())
        destinations.forEach { it.receive(model) }
    }

    @JvmStatic
    fun d(msg: String?) = dispatch(LogLevel.DEBUG, null, msg)

    @JvmStatic
    fun i(msg: String?) = dispatch(LogLevel.INFO, null, msg)

    @JvmStatic
    fun i(tag: String?, msg: String?) = dispatch(LogLevel.INFO, tag, msg)

    @JvmStatic
    fun w(msg: String?) = dispatch(LogLevel.WARNING, null, msg)

    @JvmStatic
    fun e(msg: String?) = dispatch(LogLevel.ERROR, null, msg)

    @JvmStatic
    fun e(tag: String?, msg: String?) = dispatch(LogLevel.ERROR, tag, msg)
}
