package com.cytavel.eco_middle_business.data.business.driver.model

import com.cytavel.eco.data.model.EcoApiModel
import com.cytavel.networking.http.core.ActionValue

/**
 * @describe: 进行中订单列表接口
 */
@ActionValue(value = "taxi.driver.checkJourneyList")
class DriverProcessingOrderRequest: EcoApiModel()
