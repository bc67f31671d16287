package com.cytavel.component.logger.model

/** One log line as handed to the destinations. */
class LogMsgModel(
    val level: LogLevel,
    val tag: String,
    val message: String,
    val time: Long = System.currentTimeMillis(),
    val threadName: String = Thread.currentThread().name
)
