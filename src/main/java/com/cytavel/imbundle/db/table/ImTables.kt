package com.cytavel.imbundle.db.table

/** One chat message of the "imdb" database (table im_message). */
class ImMessage {
    var msgId: String? = null
    var targetUserId: String? = null
    var content: String? = null
    var sentTime: Long = 0
    var extra: String? = null
    var readStatus: Int = 0
    var msgType: String? = null
}

/** One conversation with another user (table im_conversation). */
class ImConversation {
    var targetUserId: String? = null
    var lastMessage: String? = null
    var updateTime: Long = 0
    var unreadCount: Int = 0
    var topFlag: Int = 0
    var nickName: String? = null
    var avatar: String? = null
}
