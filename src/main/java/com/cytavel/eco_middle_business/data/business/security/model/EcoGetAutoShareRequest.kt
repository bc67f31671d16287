package com.cytavel.eco_middle_business.data.business.security.model

import com.cytavel.eco.data.model.EcoApiModel
import com.cytavel.networking.http.core.ActionValue
import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * 获取分享状态
 */
@ActionValue(value = "taxi.usercenter.autoshare.info")
@JsonIgnoreProperties(ignoreUnknown = true)
class EcoGetAutoShareRequest(var journeyType: Int) : EcoApiModel()
