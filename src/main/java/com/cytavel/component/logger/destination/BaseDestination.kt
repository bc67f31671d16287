package com.cytavel.component.logger.destination

import com.cytavel.component.logger.interceptor.LoggerInterceptor
import com.cytavel.component.logger.model.LogLevel
import com.cytavel.component.logger.model.LogMsgModel

/**
 * Where Logger's messages go. Messages below logLevel are skipped; the others pass the interceptors
 * in order, then reach output.
 */
abstract class BaseDestination(var logLevel: LogLevel) {

    abstract var serializer: LoggerSerializtion

    val interceptors: MutableList<LoggerInterceptor> = mutableListOf()

    fun send(model: LogMsgModel) {
        if (model.level < logLevel) {
            return
        }
        var msg = model
        for (interceptor in interceptors) {
            msg = interceptor.intercept(msg) ?: return
        }
        output(msg)
    }

    abstract fun output(model: LogMsgModel)
}
