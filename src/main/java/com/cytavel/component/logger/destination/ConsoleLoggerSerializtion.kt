package com.cytavel.component.logger.destination

import com.cytavel.component.logger.model.LogMsgModel

/** "[LEVEL][tag][thread] message", for logcat, which adds the time itself. */
class ConsoleLoggerSerializtion : LoggerSerializtion {
    override fun serialize(model: LogMsgModel): String =
        "[${model.level}][${model.tag}][${model.threadName}] ${model.message}"
}
