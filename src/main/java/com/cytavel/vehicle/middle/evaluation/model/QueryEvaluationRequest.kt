/*
 * Request body for EvaluationService.queryEvaluation that fetches an existing evaluation. Every
 * field is nullable and defaults to null, so callers set only the ids they have.
 */
package com.cytavel.vehicle.middle.evaluation.model

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

@ActionValue("hitch.comment.getComment")
class QueryEvaluationRequest(

    /**
     * 乘客行程单ID
     */
    var passengerJourneyId: String? = null,

    /**
     * 司机行程单ID
     */
    var driverJourneyId: String? = null,

    /**
     * 评价方
     */
    var commentType: Int? = null,

    /**
     * 业务类型
     */
    var bizType: Int? = null
) : BaseApiModel()
