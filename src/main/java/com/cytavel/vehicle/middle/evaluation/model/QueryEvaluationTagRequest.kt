/*
 * Request body for EvaluationService.queryEvaluationTags, giving the commenting side and the
 * business type. Both fields are nullable and default to null.
 */
package com.cytavel.vehicle.middle.evaluation.model

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

@ActionValue("hitch.comment.getTag")
class QueryEvaluationTagRequest(

    /**
     * 评价方
     */
    var commentType: Int? = null,

    /**
     * 业务类型
     */
    var bizType: Int? = null

) : BaseApiModel()
