package com.cytavel.userbundle.business.login.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Send an SMS code to mobile; capText is the image captcha answer when one was asked for. */
@ActionValue("user.account.sendCode")
class CaptchaAction(var capText: String? = null, var mobile: String? = null, var scene: String? = null) : BaseApiModel()
