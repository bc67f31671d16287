/*
 * Retrofit calls to the survey engine's gateway: the anti-fatigue check and survey submission.
 * Each returns an Rx Observable of the gateway's HiResponse.
 */
package com.rentatix.sinan.engine.network

import com.cytavel.networking.http.core.HiResponse
import com.rentatix.sinan.engine.network.req.CheckAntiFatigueInfoReq
import com.rentatix.sinan.engine.network.req.SurveySubmitReq
import com.rentatix.sinan.engine.network.resp.CheckFrequencyResult
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface SNTemplateService {
    @POST
    fun checkAntiFatigueInfo(@Body req: CheckAntiFatigueInfoReq): Observable<HiResponse<CheckFrequencyResult>>

    @POST
    fun submitSurvey(@Body req: SurveySubmitReq): Observable<HiResponse<Any>>
}
