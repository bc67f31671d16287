/*
 * Response with a single flag for whether the city is open, false by default.
 */
package com.cytavel.eco_middle_business.data.config.model

//判断城市是否开通后台返回的结果
class EcoCityOpenJudgeRes {
    var cityIsOpen: Boolean = false
}
