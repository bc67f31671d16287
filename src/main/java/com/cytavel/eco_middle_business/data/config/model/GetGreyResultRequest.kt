package com.cytavel.eco_middle_business.data.config.model

import com.cytavel.eco.data.model.EcoApiModel
import com.cytavel.networking.http.core.ActionValue

/**
 * 查询灰度结果
 */
@ActionValue("hitch.common.greyResult")
class GetGreyResultRequest(
    var greyKey: String = ""
) : EcoApiModel()
