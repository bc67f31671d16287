/*
 * Turns IM listener callbacks into a cold Flow. Each collector registers its own
 * ImMessageListener, and awaitClose keeps it registered until collection ends, then removes it.
 */
package com.cytavel.eco.im

import com.cytavel.imbundle.ImManager
import com.cytavel.imbundle.ImMessageListener
import com.cytavel.imbundle.db.table.ImMessage
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

fun init(){

}

fun imReceiver():Flow<ImReceiveData> = channelFlow {
    val receiver = object : ImMessageListener {
        override fun onReceiveMsg(msg: ImMessage) {
            // trySend does not suspend, so when the channel buffer is full the event is lost
            // rather than blocking the IM callback.
            trySend(ImReceiveData.ImMsg(msg))
        }

        override fun onMsgCountChanged() {
            trySend(ImReceiveData.ImMsgCountChanged)
        }

        override fun onConversationDelete(targetUserId: String) {
            trySend(ImReceiveData.ImConversationDelete(targetUserId))
        }

    }
    ImManager.addImMessageListener(receiver)
    awaitClose {
        ImManager.removeImMessageListener(receiver)
    }
}
