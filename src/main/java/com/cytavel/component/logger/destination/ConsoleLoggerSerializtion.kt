package com.cytavel.component.logger.destination

import com.cytavel.component.logger.model.LogMsgModel

/** "[<thread>] <tag>: <message>" */
class ConsoleLoggerSerializtion : LoggerSerializtion {
    override fun serialize(model: LogMsgModel): String = "[${model.thread}] ${model.tag}: ${model.message}"
}
