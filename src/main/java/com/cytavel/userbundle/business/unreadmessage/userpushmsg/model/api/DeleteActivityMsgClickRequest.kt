/*
 * Request body for the gateway action user.msg.deleteActivity, naming the message by msgId.
 */
package com.cytavel.userbundle.business.unreadmessage.userpushmsg.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Deletes one activity message. */
@ActionValue("user.msg.deleteActivity")
class DeleteActivityMsgClickRequest : BaseApiModel() {
    var msgId: String? = null
}
