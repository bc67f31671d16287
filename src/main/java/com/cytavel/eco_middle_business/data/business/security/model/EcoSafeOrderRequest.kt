package com.cytavel.eco_middle_business.data.business.security.model

import com.cytavel.eco.data.model.EcoApiModel
import com.cytavel.networking.http.core.ActionValue

/**
 * 订单安全中心接口
 */
@ActionValue("taxi.ecosafe.getCurrentSafetyItems")
class EcoSafeOrderRequest(
    val orderGuid: String,
    val userType: Int,
    val journeyType: Int,
) : EcoApiModel()
