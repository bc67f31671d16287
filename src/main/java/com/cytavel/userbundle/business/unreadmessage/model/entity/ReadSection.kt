package com.cytavel.userbundle.business.unreadmessage.model.entity

import com.chad.library.adapter.base.entity.SectionEntity

/**
 * A row of the read-message list: a header (isPreHead: the list's first one), or a message with
 * the time the user last read up to (messages made later show as new).
 */
class ReadSection : SectionEntity<MessagesInfo> {
    var isPreHead = false
    var lastTimeStamp: Long = 0

    val messagesInfo: MessagesInfo
        get() = t

    constructor(header: String?, isPreHead: Boolean) : super(true, header) {
        this.isPreHead = isPreHead
    }

    constructor(messagesInfo: MessagesInfo, lastTimeStamp: Long) : super(messagesInfo) {
        this.lastTimeStamp = lastTimeStamp
    }
}
