package com.cytavel.atlas.business.push.model.entity

import com.cytavel.bundlelibrary.model.PushMessage

/** A moments message (code 8888), forwarded to the moments page. */
class MomentsMessage : PushMessage() {
    var data: MsgType? = null

    class MsgType {
        var msgCategory: Int = 0
        var t: String? = null
    }
}
