package com.cytavel.userbundle.business.unreadmessage.message

import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.userbundle.business.unreadmessage.userpushmsg.model.entity.ActivityMsgInfo

/** Tracks where each activity message stands in the list, and reports a click with that position. */
object MessageTracker {
    private val positions = HashMap<String, Int>()

    /** The messages shown from [offset] on (0: a new first page). */
    @JvmStatic
    fun trackActivityMsgs(offset: Int, messages: List<ActivityMsgInfo>) {
        synchronized(positions) {
            if (offset == 0) positions.clear()
            messages.forEachIndexed { i, msg -> positions[msg.msgId] = offset + i }
        }
    }

    fun positionOf(msgId: String): Int = synchronized(positions) { positions[msgId] ?: -1 }

    @JvmStatic
    fun trackClick(msg: ActivityMsgInfo) {
        val event = ClickButtonEvent("platform", "APP_消息中心页", "platform_app_msgcenter_msg")
        event.putBusinessInfo("msgid", msg.msgId)
        event.putBusinessInfo("position", positionOf(msg.msgId))
        HiUBT.getInstance().track(event)
    }
}
