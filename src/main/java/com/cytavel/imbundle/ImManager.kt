package com.cytavel.imbundle

import com.cytavel.imbundle.db.table.ImMessage
import io.rong.imlib.model.Message
import io.rong.message.CommandMessage
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's IM entry: the IM connection hands every received message to [onMessageReceived], and
 * command messages go on to the command listeners.
 */
object ImManager {

    private val cmdMessageListeners = CopyOnWriteArrayList<CmdMessageListener>()
    private val imMessageListeners = CopyOnWriteArrayList<ImMessageListener>()

    fun addImMessageListener(listener: ImMessageListener) {
        imMessageListeners.addIfAbsent(listener)
    }

    fun removeImMessageListener(listener: ImMessageListener) {
        imMessageListeners.remove(listener)
    }

    /** A chat message came in: its listeners hear it, then that the unread count changed. */
    fun onImMessage(message: ImMessage) {
        imMessageListeners.forEach { it.onReceiveMsg(message); it.onMsgCountChanged() }
    }

    fun onConversationDeleted(targetUserId: String) {
        imMessageListeners.forEach { it.onConversationDelete(targetUserId) }
    }

    fun addCmdMessageListener(listener: CmdMessageListener) {
        cmdMessageListeners.addIfAbsent(listener)
    }

    fun removeCmdMessageListener(listener: CmdMessageListener) {
        cmdMessageListeners.remove(listener)
    }

    /** The IM user is the logged-in user. */
    fun getCurrentUserId(): String? = com.cytavel.dbbundle.accessor.DBAccessor.getInstance().userAccessor.userId

    fun onMessageReceived(message: Message) {
        if (message.content is CommandMessage) {
            cmdMessageListeners.forEach { it.onReceived(message) }
        }
    }
}
