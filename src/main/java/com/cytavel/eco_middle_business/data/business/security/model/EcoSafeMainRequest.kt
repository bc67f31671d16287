package com.cytavel.eco_middle_business.data.business.security.model

import com.cytavel.eco.data.model.EcoApiModel
import com.cytavel.networking.http.core.ActionValue

/**
 * 安全中心接口
 */
@ActionValue("taxi.ecosafe.securityCenterTips")
class EcoSafeMainRequest(
    val userType: Int,
    val journeyType: Int,
) : EcoApiModel()
