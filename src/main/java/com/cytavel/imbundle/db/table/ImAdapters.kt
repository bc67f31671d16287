/*
 * DBFlow adapters for the im_message and im_conversation tables, declared as column lists for
 * ImTableAdapter. Each ImColumn gives the column name, a flag that is set only on number columns,
 * a getter that reads the model and a setter that writes a raw database value back. newInstance
 * supplies the empty model that the setters fill.
 */
package com.cytavel.imbundle.db.table

import com.raizlabs.android.dbflow.config.DatabaseDefinition
import com.raizlabs.android.dbflow.config.DatabaseHolder

/**
 * Turns any Number from a row into a Long and everything else, null included, into 0; e.g. an
 * Integer 5 gives 5L and null gives 0L.
 */
private fun Any?.long() = (this as? Number)?.toLong() ?: 0L

class ImMessage_Adapter(holder: DatabaseHolder, definition: DatabaseDefinition) : ImTableAdapter<ImMessage>(
    definition, "im_message", ImMessage::class.java, listOf(
        ImColumn("msgId", false, { it.msgId }, { m, v -> m.msgId = v as String? }),
        ImColumn("targetUserId", false, { it.targetUserId }, { m, v -> m.targetUserId = v as String? }),
        ImColumn("content", false, { it.content }, { m, v -> m.content = v as String? }),
        ImColumn("sentTime", true, { it.sentTime }, { m, v -> m.sentTime = v.long() }),
        ImColumn("extra", false, { it.extra }, { m, v -> m.extra = v as String? }),
        ImColumn("readStatus", true, { it.readStatus }, { m, v -> m.readStatus = v.long().toInt() }),
        ImColumn("msgType", false, { it.msgType }, { m, v -> m.msgType = v as String? })
    )
) {
    override fun newInstance() = ImMessage()
}

/**
 * The Int columns pass through long() and then toInt(), so a null count or flag becomes 0.
 */
class ImConversation_Adapter(holder: DatabaseHolder, definition: DatabaseDefinition) : ImTableAdapter<ImConversation>(
    definition, "im_conversation", ImConversation::class.java, listOf(
        ImColumn("targetUserId", false, { it.targetUserId }, { m, v -> m.targetUserId = v as String? }),
        ImColumn("lastMessage", false, { it.lastMessage }, { m, v -> m.lastMessage = v as String? }),
        ImColumn("updateTime", true, { it.updateTime }, { m, v -> m.updateTime = v.long() }),
        ImColumn("unreadCount", true, { it.unreadCount }, { m, v -> m.unreadCount = v.long().toInt() }),
        ImColumn("topFlag", true, { it.topFlag }, { m, v -> m.topFlag = v.long().toInt() }),
        ImColumn("nickName", false, { it.nickName }, { m, v -> m.nickName = v as String? }),
        ImColumn("avatar", false, { it.avatar }, { m, v -> m.avatar = v as String? })
    )
) {
    override fun newInstance() = ImConversation()
}
