package com.cytavel.eco_middle_business.data.business.driver.model

import com.cytavel.eco.data.model.EcoApiModel
import com.cytavel.networking.http.core.ActionValue

/**
 * @describe: 查询司机行程详情
 */

@ActionValue(value = "taxi.driver.journeyDetail")
class EcoDriverOrderDetailRequest(
    var driverJourneyGuid: String? = "",//	行程guid
    var passengerJourneyGuid: String? = "" // 乘客行程guid
) : EcoApiModel()
