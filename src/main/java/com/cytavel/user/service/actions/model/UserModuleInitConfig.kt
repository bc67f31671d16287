package com.cytavel.user.service.actions.model

/**
 * How the host app sets up the user module's sign-in: a null flag counts as the default (Alipay
 * sign-in offered, the login problems entry shown, the standard code-login action).
 */
class UserModuleInitConfig {
    var useAliPayLogin: Boolean? = null
    var useLoginProblemView: Boolean? = null
    /** The sign-in agreement page; empty opens the default agreement. */
    var loginProtocolLink: String? = null
    /** Gateway action for signing in with an SMS code; empty uses user.account.login. */
    var verificationCodeLoginAction: String? = null
}
