/*
 * Declares Retrofit calls for city configuration, the city-open check, general config, A/B tests,
 * grey configuration and grey results, and the open-city list. Each method posts its request
 * object as the body through the configured converter. It returns an unexecuted Call wrapping a
 * HiResponse of the matching result type, so nothing is sent until the caller executes or enqueues
 * it.
 */
package com.cytavel.eco_middle_business.data.config

import com.cytavel.eco_middle_business.data.config.model.EcoABTestReq
import com.cytavel.eco_middle_business.data.config.model.EcoABTestResult
import com.cytavel.eco_middle_business.data.config.model.EcoCityConfigRequest
import com.cytavel.eco_middle_business.data.config.model.EcoCityConfigResult
import com.cytavel.eco_middle_business.data.config.model.EcoCityOpenJudgeReq
import com.cytavel.eco_middle_business.data.config.model.EcoCityOpenJudgeRes
import com.cytavel.eco_middle_business.data.config.model.EcoConfigRequest
import com.cytavel.eco_middle_business.data.config.model.EcoConfigResult
import com.cytavel.eco_middle_business.data.config.model.EcoGreyConfigReq
import com.cytavel.eco_middle_business.data.config.model.EcoGreyConfigResult
import com.cytavel.eco_middle_business.data.config.model.GetGreyResultRequest
import com.cytavel.eco_middle_business.data.config.model.HitchGrayResult
import com.cytavel.eco_middle_business.data.config.model.OpenCityListReq
import com.cytavel.eco_middle_business.data.config.model.OpenCityListRes
import com.cytavel.networking.http.core.HiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

interface EcoCommonConfigService {

    @POST
    fun fetchCityConfig(@Body req: EcoCityConfigRequest): Call<HiResponse<EcoCityConfigResult>>

    @POST
    fun judgeCityOpen(@Body req: EcoCityOpenJudgeReq): Call<HiResponse<EcoCityOpenJudgeRes>>

    @POST
    fun fetchConfig(@Body req: EcoConfigRequest): Call<HiResponse<EcoConfigResult>>

    @POST
    @MustLogin
    fun fetchAbTest(@Body req: EcoABTestReq): Call<HiResponse<EcoABTestResult>>

    @POST
    @MustLogin
    fun fetchGreyConfig(@Body req: EcoGreyConfigReq): Call<HiResponse<EcoGreyConfigResult>>

    @POST
    @MustLogin
    fun fetchGreyResult(@Body req: GetGreyResultRequest): Call<HiResponse<HitchGrayResult>>

    @POST
    fun fetchOpenCityList(@Body req: OpenCityListReq): Call<HiResponse<OpenCityListRes>>
}
