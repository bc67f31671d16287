/*
 * Implements EvaluationRepository by forwarding each request to an EvaluationService from Net and
 * awaiting the Retrofit Call it returns. No state is kept here, so EvaluationRepo can hold one
 * shared instance. There is no try/catch, so anything thrown by await reaches the caller
 * unchanged.
 */
package com.cytavel.vehicle.middle.evaluation.net

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.await
import com.cytavel.vehicle.middle.evaluation.model.QueryEvaluationRequest
import com.cytavel.vehicle.middle.evaluation.model.QueryEvaluationResult
import com.cytavel.vehicle.middle.evaluation.model.QueryEvaluationTag
import com.cytavel.vehicle.middle.evaluation.model.QueryEvaluationTagRequest
import com.cytavel.vehicle.middle.evaluation.model.SubmitEvaluationRequest

class EvaluationRepositoryImpl : EvaluationRepository {

    /**
     * Net builds a new service proxy on every call, so no service reference is kept between
     * requests.
     */
    override suspend fun queryEvaluation(request: QueryEvaluationRequest): HiResponse<QueryEvaluationResult> {
        return Net.getEvaluationService().queryEvaluation(request).await()
    }

    override suspend fun queryEvaluationTags(request: QueryEvaluationTagRequest): HiResponse<List<QueryEvaluationTag>> {
        return Net.getEvaluationService().queryEvaluationTags(request).await()
    }

    override suspend fun submitEvaluation(request: SubmitEvaluationRequest): HiResponse<Any> {
        return Net.getEvaluationService().submitEvaluation(request).await()
    }
}
