package com.cytavel.userbundle.business.login.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** The accounts (masked) real-named with the ID card number [personalNumber]. */
@ActionValue("user.account.desensitization")
class UserDesensitizationAction(var personalNumber: String? = null) : BaseApiModel()
