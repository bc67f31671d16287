package com.cytavel.userbundle.business.login.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Makes a new account for [mobile] (proved by [verifyCode]) in place of the one in trouble, and signs in. */
@ActionValue("user.account.rebuildAccount")
class RebuildAccountAction : BaseApiModel() {
    var mobile: String? = null
    var verifyCode: String? = null
}
