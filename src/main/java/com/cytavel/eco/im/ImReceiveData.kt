/*
 * Events emitted by imReceiver: a received message, a message count change, or a deleted
 * conversation.
 */
package com.cytavel.eco.im

import com.cytavel.imbundle.db.table.ImMessage

sealed class ImReceiveData{
   class ImMsg(val message:ImMessage):ImReceiveData()
   object ImMsgCountChanged:ImReceiveData()
   class ImConversationDelete(val targetUserId:String):ImReceiveData()
}
