package com.cytavel.userbundle.business.login.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** Carrier one-click sign in with the carrier's token. */
@ActionValue("user.account.quickLogin")
class QuickLoginRequest : BaseApiModel() {
    var userToken: String? = null
    var accessToken: String? = null
    var cardNumType: String? = null
    var platformType: String? = null
    var processId: String? = null
    var authCode: String? = null
    var opToken: String? = null
    /** 0 China Mobile, 1 China Unicom, 2 China Telecom. */
    var mobileType: Int? = null
    var adCode: String? = null
    var cityCode: String? = null
    var latitude: String? = null
    var longitude: String? = null
}
