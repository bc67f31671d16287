package com.rentatix.sinan.engine.network.req

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/**
 * Asks whether a survey may be shown for a business event (anti-fatigue) and which one.
 */
@ActionValue(value = "user.compass.checkAntiFatigueInfo")
class CheckAntiFatigueInfoReq(
    var business: String,
    var eventKey: String,
    var cityCode: String?,
    var adCode: String?
) : BaseApiModel()
