package com.cytavel.userbundle.business.unreadmessage.userpushmsg.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** A page of activity messages after lastMsgId (empty: the newest page). */
@ActionValue("user.msg.activityList")
class ActivityMsgRequest : BaseApiModel() {
    var lastMsgId: String = ""
}
