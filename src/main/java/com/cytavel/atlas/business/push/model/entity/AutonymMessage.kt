package com.cytavel.atlas.business.push.model.entity

import com.cytavel.bundlelibrary.model.PushMessage

/** The real-name check's result (code 1002). */
class AutonymMessage : PushMessage() {
    var data: Data? = null

    class Data {
        var status: Int = 0
    }
}
