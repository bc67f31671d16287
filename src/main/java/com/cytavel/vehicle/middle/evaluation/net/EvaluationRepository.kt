/*
 * Suspend-style contract for the three evaluation calls: fetch the tags to offer, fetch an
 * existing evaluation and submit a new one. Each call returns the HiResponse wrapper with the
 * matching model type. EvaluationRepositoryImpl fulfils the contract by delegating to
 * EvaluationService.
 */
package com.cytavel.vehicle.middle.evaluation.net

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.vehicle.middle.evaluation.model.QueryEvaluationRequest
import com.cytavel.vehicle.middle.evaluation.model.QueryEvaluationResult
import com.cytavel.vehicle.middle.evaluation.model.QueryEvaluationTag
import com.cytavel.vehicle.middle.evaluation.model.QueryEvaluationTagRequest
import com.cytavel.vehicle.middle.evaluation.model.SubmitEvaluationRequest

import retrofit2.http.POST
import retrofit2.support.MustLogin

interface EvaluationRepository {

    /**
     * 查询评价标签列表
     */
    @POST
    @MustLogin
    suspend fun queryEvaluationTags(request: QueryEvaluationTagRequest): HiResponse<List<QueryEvaluationTag>>

    /**
     * 查询评价
     */
    @POST
    @MustLogin
    suspend fun queryEvaluation(request: QueryEvaluationRequest): HiResponse<QueryEvaluationResult>

    /**
     * 提交评价
     */
    @POST
    @MustLogin
    suspend fun submitEvaluation(request: SubmitEvaluationRequest): HiResponse<Any>
}
