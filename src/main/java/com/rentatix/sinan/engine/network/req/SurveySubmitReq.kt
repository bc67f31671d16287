/*
 * Request model tagged with an action value; fields start as empty strings and a zero score until
 * set.
 */
package com.rentatix.sinan.engine.network.req

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

@ActionValue(value = "user.compass.saveCommonData")
class SurveySubmitReq : BaseApiModel() {
    var surveyGuid = ""
    var optionGuid = ""
    var tagList = ""
    var extra = ""
    var score = 0
    var templateKey = ""
}
