package com.cytavel.component.logger

import com.cytavel.component.logger.destination.BaseDestination
import com.cytavel.component.logger.model.LogLevel
import com.cytavel.component.logger.model.LogMsgModel
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Sends each message to every added destination; with none added, messages go nowhere.
 */
object Logger {

    const val TAG = "CytaVelLog"

    private val destinations = CopyOnWriteArrayList<BaseDestination>()

    @JvmStatic
    fun addDestination(destination: BaseDestination) {
        destinations.add(destination)
    }

    @JvmStatic
    fun log(level: LogLevel, tag: String, msg: String?) {
        val model = LogMsgModel(level, tag, msg ?: "null")
        destinations.forEach { it.send(model) }
    }

    @JvmStatic fun v(msg: String?) = log(LogLevel.VERBOSE, TAG, msg)
    @JvmStatic fun d(msg: String?) = log(LogLevel.DEBUG, TAG, msg)
    @JvmStatic fun i(msg: String?) = log(LogLevel.INFO, TAG, msg)
    @JvmStatic fun i(tag: String, msg: String?) = log(LogLevel.INFO, tag, msg)
    @JvmStatic fun w(msg: String?) = log(LogLevel.WARNING, TAG, msg)
    @JvmStatic fun e(msg: String?) = log(LogLevel.ERROR, TAG, msg)
    @JvmStatic fun e(tag: String, msg: String?) = log(LogLevel.ERROR, tag, msg)
}
