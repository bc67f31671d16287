package com.cytavel.userbundle.business.autonym.system.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Ask for the signed Alipay authorisation order of a real-name scope. */
@ActionValue("user.account.autonymAuthInfo")
class AutonymAuthAction(var scope: String? = null) : BaseApiModel()

/** Certify the user with the auth code Alipay granted. */
@ActionValue("user.account.alipayAutonym")
class AlipayAutonymAction(var authCode: String? = null) : BaseApiModel()
