/*
 * Sends each serialized log model either to MPLogger or to logcat. HelloLogExtension.init sets
 * mpaasEnabled and silent after construction. With mpaasEnabled on, every message goes to
 * MPLogger.debug and may also be echoed to logcat as debug. With it off, the model's level picks
 * the logcat priority.
 */
package com.cytavel.logger.destination

import com.cytavel.component.logger.Logger
import com.cytavel.component.logger.destination.BaseDestination
import com.cytavel.component.logger.destination.ConsoleLoggerSerializtion
import com.cytavel.component.logger.destination.LoggerSerializtion
import com.cytavel.component.logger.model.LogLevel
import com.cytavel.component.logger.model.LogMsgModel
import com.cytavel.logger.HelloLogExtension
import com.mpaas.mas.adapter.api.MPLogger

/**
 * The level defaults to DEBUG and is passed straight to BaseDestination.
 */
class LoggerConsoleDestination constructor(logLevel: LogLevel = LogLevel.DEBUG) : BaseDestination(logLevel) {

    var mpaasEnabled: Boolean = false

    var silent = false

    override var serializer: LoggerSerializtion = ConsoleLoggerSerializtion()

    override fun output(model: LogMsgModel) {
        val message = serializer.serialize(model)
        if (mpaasEnabled) {
            MPLogger.debug(Logger.TAG, message)
            // 仅在非 debuggable 且非 silent 时继续输出到 logcat
            if (HelloLogExtension.debuggable || silent)  {
                return
            }
        } else {
            // VERBOSE, INFO, WARNING and ERROR each return after their own call, so only DEBUG
            // reaches the shared Log.d at the end.
            when (model.level) {
                LogLevel.VERBOSE -> {
                    android.util.Log.v(Logger.TAG, message)
                    return
                }
                LogLevel.INFO -> {
                    android.util.Log.i(Logger.TAG, message)
                    return
                }
                LogLevel.WARNING -> {
                    android.util.Log.w(Logger.TAG, message)
                    return
                }
                LogLevel.ERROR -> {
                    android.util.Log.e(Logger.TAG, message)
                    return
                }
                // Left empty on purpose so DEBUG falls through to the Log.d call below.
                LogLevel.DEBUG -> {
                }
                else -> {
                    // Any other level produces no output at all.
                    return
                }
            }
        }
        // Reached for DEBUG when MPLogger is off, or after MPLogger when neither debuggable nor
        // silent is set.
        android.util.Log.d(Logger.TAG, message)
    }


}
