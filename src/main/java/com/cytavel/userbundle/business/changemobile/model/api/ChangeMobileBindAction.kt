package com.cytavel.userbundle.business.changemobile.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Bind the account to [mobile] with its SMS [code]; [verifyToken] after a second identity check. */
@ActionValue("user.account.changeMobile")
class ChangeMobileBindAction(var mobile: String?, var code: String?) : BaseApiModel() {
    var verifyToken: String? = null
}
