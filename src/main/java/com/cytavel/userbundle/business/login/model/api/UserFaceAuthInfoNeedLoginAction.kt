package com.cytavel.userbundle.business.login.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** The face-check order for a signed-in user (scene 3 certify, 4 rename). */
@ActionValue("user.account.faceAuthInfo")
class UserFaceAuthInfoNeedLoginAction(var realName: String? = null, var userToken: String? = null, var cardNo: String? = null, var scene: String? = null) : BaseApiModel()
