/*
 * Serializable template from loadNPSTemplate, holding separate reason lists for recommend,
 * notRecommend and neutral answers.
 */
package com.rentatix.sinan.nps.engine.network.model

import java.io.Serializable

class NPSTemplateInfo : Serializable {
    lateinit var guid: String
    lateinit var recommend: ArrayList<ReasonInfo>
    lateinit var notRecommend: ArrayList<ReasonInfo>
    lateinit var neutral: ArrayList<ReasonInfo>
    lateinit var business: String
    lateinit var name: String
}
