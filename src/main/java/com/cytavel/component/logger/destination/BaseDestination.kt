package com.cytavel.component.logger.destination

import com.cytavel.component.logger.interceptor.LoggerInterceptor
import com.cytavel.component.logger.model.LogLevel
import com.cytavel.component.logger.model.LogMsgModel
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A place log lines go. Lines below [logLevel] are skipped; the others pass the interceptors in
 * order (any may rewrite or drop the line) and then reach [output].
 */
abstract class BaseDestination(var logLevel: LogLevel = LogLevel.DEBUG) {

    open var serializer: LoggerSerializtion = ConsoleLoggerSerializtion()

    val interceptors: MutableList<LoggerInterceptor> = CopyOnWriteArrayList()

    abstract fun output(model: LogMsgModel)

    fun receive(model: LogMsgModel) {
        if (model.level < logLevel) {
            return
        }
        var current: LogMsgModel = model
        for (interceptor in interceptors) {
            current = interceptor.intercept(current) ?: return
        }
        output(current)
    }
}
