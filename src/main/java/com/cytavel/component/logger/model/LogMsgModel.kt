package com.cytavel.component.logger.model

data class LogMsgModel(
    val level: LogLevel,
    val tag: String,
    val message: String,
    val time: Long = System.currentTimeMillis(),
    val thread: String = Thread.currentThread().name
)
