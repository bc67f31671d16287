package com.cytavel.imbundle

import io.rong.imlib.model.Message

/** Hears IM command messages (content io.rong.message.CommandMessage). */
interface CmdMessageListener {
    fun onReceived(message: Message)
}
