package com.cytavel.userbundle.business.unreadmessage.model.entity

import java.io.Serializable

/** A message of the message centre's read list: its type, title, text, link and icon, and when it was made. */
class MessagesInfo : Serializable {
    var msgId: String? = null
    var typeName: String? = null
    var msgTitle: String? = null
    var msgContent: String? = null
    var msgLinkUrl: String? = null
    var iconUrl: String? = null
    var createDate: Long = 0
}
