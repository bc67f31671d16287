package com.cytavel.userbundle.business.account.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** The prize of a pin-code activity for this user and city. */
@ActionValue("user.homepage.prizeAward")
class HomepagePrizeAwardRequest(
    var userGuid: String? = null,
    var activityCode: String? = null,
    var cityCode: String? = null,
    var adCode: String? = null,
    var channelCode: String? = null
) : BaseApiModel()
