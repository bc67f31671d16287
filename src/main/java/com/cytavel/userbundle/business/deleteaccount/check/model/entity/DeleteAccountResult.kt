package com.cytavel.userbundle.business.deleteaccount.check.model.entity

import com.cytavel.userbundle.business.deleteaccount.model.entity.DeleteAccountCheckData

/** A refused delete: the identity check to pass (6005) or the reasons that block it (3111xx). */
class DeleteAccountResult {
    var authUrl: String? = null
    var authToken: String? = null
    var interceptList: List<DeleteAccountCheckData>? = null
}
