package com.cytavel.userbundle.business.login.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Ask for the signed Alipay authorisation order. */
@ActionValue("user.account.aliAuthInfo")
class AuthAction : BaseApiModel()
