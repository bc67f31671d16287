/*
 * Builds EvaluationService proxies from FetchManager's Retrofit instance for the TAXI business
 * type. Each getEvaluationService call creates a new proxy.
 */
package com.cytavel.vehicle.middle.evaluation.net

import com.cytavel.gateway.FetchManager
import com.cytavel.gateway.enviroment.BizTypeEnum

import retrofit2.Retrofit

object Net {

    private inline fun <reified T : Any> createRetrofit(): T {
        val retrofit: Retrofit = FetchManager.getInstance().getRetrofit(BizTypeEnum.TAXI.bizType)
        return retrofit.create(T::class.java)
    }

    fun getEvaluationService(): EvaluationService = createRetrofit()
}
