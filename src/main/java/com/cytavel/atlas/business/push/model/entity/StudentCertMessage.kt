/*
 * Certification push payload; data starts null and status 0 until a parsed message fills them in.
 */
package com.cytavel.atlas.business.push.model.entity

import com.cytavel.bundlelibrary.model.PushMessage

/** The student certification's result (code 4001). */
class StudentCertMessage : PushMessage() {
    var data: Data? = null

    class Data {
        var status: Int = 0
        var reason: String? = null
        var realName: String? = null
    }
}
