package com.cytavel.component.logger.destination

import com.cytavel.component.logger.model.LogMsgModel

/** Turns a line into the text a destination writes. */
interface LoggerSerializtion {
    fun serialize(model: LogMsgModel): String
}
