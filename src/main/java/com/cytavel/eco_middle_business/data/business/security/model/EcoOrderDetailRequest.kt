package com.cytavel.eco_middle_business.data.business.security.model

import com.cytavel.eco.data.model.EcoApiModel
import com.cytavel.networking.http.core.ActionValue

//行程详情请求
@ActionValue(value = "taxi.passenger.journeyDetail")
class EcoOrderDetailRequest(var orderGuid: String = "") : EcoApiModel()
