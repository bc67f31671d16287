/*
 * Request asking whether a start and end city are open; business defaults to 8, and both city
 * codes start as empty strings.
 */
package com.cytavel.eco_middle_business.data.config.model

import com.cytavel.eco.data.model.EcoApiModel
import com.cytavel.networking.http.core.ActionValue

/**
 * 判断城市是否开城请求类
 */

@ActionValue("hitch.common.isOpenCity")
class EcoCityOpenJudgeReq : EcoApiModel() {

    var business = 8                        //8为业务定义的标识符
    var startCityCode = ""
    var endCityCode = ""

}
