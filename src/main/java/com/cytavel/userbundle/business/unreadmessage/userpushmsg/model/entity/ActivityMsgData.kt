package com.cytavel.userbundle.business.unreadmessage.userpushmsg.model.entity

import java.io.Serializable

/** A page of activity messages and the time up to which the user has read them. */
class ActivityMsgData : Serializable {
    var lastReadTimestamp: Long = 0
    var msg: List<ActivityMsgInfo>? = null
}
