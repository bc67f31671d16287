package com.cytavel.userbundle.business.login.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** A face-check order for a signed-out account (scene 1 risk sign-in, 2 account recovery). */
@ActionValue("user.account.loginFaceAuthInfo")
class GetUserFaceAuthInfoAction : BaseApiModel() {
    var mobile: String? = null
    var encryptUid: String? = null
    var cardId: String? = null
    var scene: String? = null
}
