/*
 * Request model for a common A/B test query, sent under the action name in ActionValue; greyKey
 * stays null until set, and unknown JSON properties are ignored.
 */
package com.cytavel.eco_middle_business.data.config.model

import com.cytavel.eco.data.model.EcoApiModel
import com.cytavel.networking.http.core.ActionValue
import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * 车单通用功能ab实验请求
 */
@ActionValue("hitch.common.ab")
@JsonIgnoreProperties(ignoreUnknown = true)
class EcoABTestReq : EcoApiModel() {

    var greyKey: String? = null


}
