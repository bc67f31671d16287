package com.cytavel.component.logger.interceptor

import com.cytavel.component.logger.model.LogMsgModel

/** Rewrites a message before a destination outputs it; null drops it. */
interface LoggerInterceptor {
    fun intercept(model: LogMsgModel): LogMsgModel?
}
