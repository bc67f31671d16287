package com.cytavel.userbundle.business.login.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Account recovery: bind the checked account (by old number or encryptUid) to [mobile] with its SMS [code] and sign in. */
@ActionValue("user.account.rebindMobile")
class RebindMobileAction : BaseApiModel() {
    var faceOrderId: String? = null
    var code: String? = null
    var mobile: String? = null
    var changeType: Int = 0
    var verificationAuthToken: String? = null
    var oldMobile: String? = null
    var encryptUid: String? = null
}
