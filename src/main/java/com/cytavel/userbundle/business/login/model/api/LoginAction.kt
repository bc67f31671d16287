package com.cytavel.userbundle.business.login.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Sign in with mobile and SMS code; callers may set another action name. */
@ActionValue("user.account.login")
class LoginAction(var mobile: String?, var code: String?, var deviceInfo: String?) : BaseApiModel()
