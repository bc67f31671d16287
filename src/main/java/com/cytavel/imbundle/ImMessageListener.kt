package com.cytavel.imbundle

import com.cytavel.imbundle.db.table.ImMessage

/** Hears IM chat messages, unread-count changes and deleted conversations. */
interface ImMessageListener {
    fun onReceiveMsg(msg: ImMessage)
    fun onMsgCountChanged()
    fun onConversationDelete(targetUserId: String)
}
