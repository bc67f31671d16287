package com.cytavel.userbundle.business.unreadmessage.userpushmsg.model.entity

import java.io.Serializable

/** A pushed message of the message centre: when it was sent, and whether the read/unread title goes above it. */
class UserPushMsgInfo : Serializable {
    var msgSendTime: Long = 0
    var hasOldMsgTitle: Boolean = false
}
