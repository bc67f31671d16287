/*
 * Serializable answer data for submitSurveyData; reading any lateinit string before it is set
 * throws.
 */
package com.rentatix.sinan.nps.engine.network.model

import java.io.Serializable

class NPSSaveDataInfo : Serializable {
    lateinit var surveyGuid: String
    lateinit var optionList: String
    lateinit var remark: String
    lateinit var tagId: String
    lateinit var cityCode: String
    var point: Int = 0
    lateinit var adGuid: String
}
