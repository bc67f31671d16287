/*
 * Retrofit interface behind EvaluationRepositoryImpl. Each method sends its request model as the
 * POST body and returns an unexecuted Call that the repository then awaits. Net creates the
 * implementation from the Retrofit instance that FetchManager supplies.
 */
package com.cytavel.vehicle.middle.evaluation.net

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.vehicle.middle.evaluation.model.QueryEvaluationRequest
import com.cytavel.vehicle.middle.evaluation.model.QueryEvaluationResult
import com.cytavel.vehicle.middle.evaluation.model.QueryEvaluationTag
import com.cytavel.vehicle.middle.evaluation.model.QueryEvaluationTagRequest
import com.cytavel.vehicle.middle.evaluation.model.SubmitEvaluationRequest

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

interface EvaluationService {

    @POST
    @MustLogin
    fun queryEvaluationTags(@Body request: QueryEvaluationTagRequest): Call<HiResponse<List<QueryEvaluationTag>>>

    @POST
    @MustLogin
    fun queryEvaluation(@Body request: QueryEvaluationRequest): Call<HiResponse<QueryEvaluationResult>>

    @POST
    @MustLogin
    fun submitEvaluation(@Body request: SubmitEvaluationRequest): Call<HiResponse<Any>>
}
