/*
 * Declares two Retrofit POST calls, each marked @MustLogin, that send a request body and answer
 * with UnPaidInfo wrapped in HiResponse.
 */
package com.cytavel.unpaid.model

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.unpaid.model.entity.UnPaidInfo
import com.cytavel.unpaid.model.request.ConfirmProductRequest
import com.cytavel.unpaid.model.request.UnpaidOrderRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

/** The unpaid cashier's gateway calls. */
interface UnpaidService {
    @MustLogin
    @POST("api/client/pay/queryUnpaidOrders")
    fun queryUnpaidOrders(@Body request: UnpaidOrderRequest): Call<HiResponse<UnPaidInfo>>

    /**
     * Answers with the same UnPaidInfo type as queryUnpaidOrders.
     */
    @MustLogin
    @POST("api/client/pay/confirmProduct")
    fun confirmProduct(@Body request: ConfirmProductRequest): Call<HiResponse<UnPaidInfo>>
}
