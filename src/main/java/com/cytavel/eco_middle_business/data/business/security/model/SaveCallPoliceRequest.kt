/*
 * Request model for the taxi.safe.saveCallPoliceInfo action.
 */
package com.cytavel.eco_middle_business.data.business.security.model

import com.cytavel.eco.data.model.EcoApiModel
import com.cytavel.networking.http.core.ActionValue

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * All three fields are required, immutable constructor values with no defaults.
 */
@ActionValue(value = "taxi.safe.saveCallPoliceInfo")
@JsonIgnoreProperties(ignoreUnknown = true)
class SaveCallPoliceRequest(
    // 订单guid
    val paxJourneyGuid: String,
    // 上报警告类型
    val type: Int,
    // 行程类型
    val journeyType: Int,
) : EcoApiModel()
