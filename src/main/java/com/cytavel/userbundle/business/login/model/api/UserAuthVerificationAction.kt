package com.cytavel.userbundle.business.login.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** The identity check of an account (by [mobile] or [encryptUid]): answers the H5 verification page to open, or with its [verificationAuthToken] whether it passed. */
@ActionValue("user.account.authVerification")
class UserAuthVerificationAction : BaseApiModel() {
    var mobile: String? = null
    var verificationAuthToken: String? = null
    var encryptUid: String? = null
}
