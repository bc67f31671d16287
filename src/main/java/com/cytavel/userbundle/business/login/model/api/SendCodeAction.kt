package com.cytavel.userbundle.business.login.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Send an SMS code to the signed-in user's mobile, with the image captcha answer if asked. */
@ActionValue("user.account.sendCodeV2")
class SendCodeAction(var mobile: String?, var capText: String?) : BaseApiModel()
