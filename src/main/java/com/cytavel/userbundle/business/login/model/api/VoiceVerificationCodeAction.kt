package com.cytavel.userbundle.business.login.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Call mobile and read the code out. */
@ActionValue("user.account.voiceCode")
class VoiceVerificationCodeAction(var mobile: String?) : BaseApiModel()
