package com.cytavel.userbundle.business.login.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Sign in with an Alipay auth code. */
@ActionValue("user.account.aliLogin")
class LoginAuthAction(var authCode: String?, var appVersion: String?, var fromType: String? = null) : BaseApiModel()
