package com.cytavel.component.logger.interceptor

import com.cytavel.component.logger.model.LogMsgModel

/** Sees each line before a destination writes it; returns the line to write, or null to drop it. */
interface LoggerInterceptor {
    fun intercept(model: LogMsgModel): LogMsgModel?
}
