package com.cytavel.userbundle.business.login.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** A new image captcha for mobile. */
@ActionValue("user.account.imageCaptcha")
class ImageCaptchaAction(var mobile: String? = null) : BaseApiModel()
