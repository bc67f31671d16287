package com.cytavel.userbundle.business.deleteaccount.check.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Closes the account: after the SMS check with its verifyCode, or offline with a swipe captcha
 * (offLine, captcha, authToken, scenes, encryptUid). voluntaryWaiver gives up remaining benefits.
 */
@ActionValue("user.account.deleteAccount")
class DeleteAccountAction(
    var mobile: String? = null,
    var verifyCode: String? = null,
    var voluntaryWaiver: Boolean? = null
) : BaseApiModel() {
    var offLine: Boolean? = null
    var authToken: String? = null
    var captcha: String? = null
    var scenes: Int? = null
    var encryptUid: String? = null
}
