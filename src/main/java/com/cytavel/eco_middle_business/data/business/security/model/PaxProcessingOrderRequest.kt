/*
 * Request model bound by ActionValue to taxi.passenger.processingOrder; journeyType starts null
 * and needDriverInfo true unless the caller sets them.
 */
package com.cytavel.eco_middle_business.data.business.security.model

import com.cytavel.eco.data.model.EcoApiModel
import com.cytavel.networking.http.core.ActionValue

@ActionValue(value = "taxi.passenger.processingOrder")
class PaxProcessingOrderRequest(
    /**
     * 订单类型
     */
    var journeyType: Int? = null,
    /**
     * 是否获取驾驶员信息
     */
    var needDriverInfo: Boolean? = true
) : EcoApiModel()
