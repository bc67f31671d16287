package com.cytavel.atlas.business.push.model.entity

import com.cytavel.bundlelibrary.model.PushMessage

/** A ride push (code 2001): the ride's status, 0 or 2 handled. */
class RideMessage : PushMessage() {
    var data: Data? = null

    class Data {
        var status: Int = 0
    }
}
