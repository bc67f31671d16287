package com.cytavel.userbundle.business.deleteaccount.model.entity

import java.io.Serializable

/** One reason the account cannot be closed yet: its code, text and where to sort it out. */
class DeleteAccountCheckData : Serializable {
    var code: Int = 0
    var msg: String? = null
    var redirectUrl: String? = null
}
