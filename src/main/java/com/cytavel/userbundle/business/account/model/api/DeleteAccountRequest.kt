package com.cytavel.userbundle.business.account.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Unbind the withdrawal account cardGuid of user guid. */
@ActionValue("user.account.unbindCard")
class DeleteAccountRequest : BaseApiModel() {
    var cardGuid: String? = null
    var guid: String? = null
}
