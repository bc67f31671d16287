package com.cytavel.userbundle.business.login.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Whether [cardId] belongs to the account: scene 1 risk sign-in (with [realName] and [mobile]), 2 account recovery. */
@ActionValue("user.account.checkIdCardInfoMatch")
class CheckIDCardInfoMatchAction : BaseApiModel() {
    var realName: String? = null
    var scene: Int = 0
    var mobile: String? = null
    var encryptUid: String? = null
    var cardId: String? = null
}
