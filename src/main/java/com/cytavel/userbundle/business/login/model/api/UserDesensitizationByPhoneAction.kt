package com.cytavel.userbundle.business.login.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** The accounts (masked) that use or used the phone number [mobile]. */
@ActionValue("user.account.desensitizationByPhone")
class UserDesensitizationByPhoneAction(var mobile: String? = null) : BaseApiModel()
