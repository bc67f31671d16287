/*
 * Retrofit interface for the three pay endpoints, each taking a JSON body and returning a Call of
 * HiResponse that EcoPayRepo awaits and wraps. Every method carries @MustLogin and @POST.
 */
package com.cytavel.eco_middle_business.data.business.pay

import com.cytavel.eco_middle_business.data.business.pay.model.EcoFreePayStatusRequest
import com.cytavel.eco_middle_business.data.business.pay.model.EcoHuaZhiGuidRequest
import com.cytavel.eco_middle_business.data.business.pay.model.EcoPayRequest
import com.cytavel.eco_middle_business.data.business.pay.model.EcoPayResult
import com.cytavel.networking.http.core.HiResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

interface EcoPayService {
    @MustLogin
    @POST
    fun requestPay(@Body body: EcoPayRequest): Call<HiResponse<EcoPayResult>>

    @MustLogin
    @POST
    fun postHuaZhiGuid(@Body body: EcoHuaZhiGuidRequest): Call<HiResponse<Any>>

    /**
     * Returns the same EcoPayResult type as requestPay, so both results come back as one model.
     */
    @MustLogin
    @POST
    fun queryFreePayStatus(
        @Body body: EcoFreePayStatusRequest
    ): Call<HiResponse<EcoPayResult>>
}
