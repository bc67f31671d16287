package com.rentatix.sinan.nps.engine.network.req

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel
import com.rentatix.sinan.nps.engine.network.model.NPSSaveDataInfo

/** An NPS answer: the fields of the answer are sent at the request's top level. */
@ActionValue(value = "user.compass.saveNpsData")
class NPSSaveDataRequest(info: NPSSaveDataInfo) : BaseApiModel() {
    var surveyGuid: String = info.surveyGuid
    var optionList: String = info.optionList
    var remark: String = info.remark
    var tagId: String = info.tagId
    var cityCode: String = info.cityCode
    var point: Int = info.point
    var adGuid: String = info.adGuid
}
