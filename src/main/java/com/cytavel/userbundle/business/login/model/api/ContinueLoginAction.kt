package com.cytavel.userbundle.business.login.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Finish a risk sign-in of [mobile] once its face check [faceOrderId] passed. */
@ActionValue("user.account.continueLogin")
class ContinueLoginAction : BaseApiModel() {
    var faceOrderId: String? = null
    var mobile: String? = null
    var adCode: String? = null
    var cityCode: String? = null
    var latitude: String? = null
    var longitude: String? = null
}
