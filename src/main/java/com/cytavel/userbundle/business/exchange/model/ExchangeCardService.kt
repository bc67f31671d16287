/*
 * Login-required call that redeems an exchange code; the response data is the message text.
 */
package com.cytavel.userbundle.business.exchange.model

import com.cytavel.networking.http.core.HiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

interface ExchangeCardService {
    @MustLogin
    @POST
    fun exchange(@Body request: ExchangeCardRequest): Call<HiResponse<String>>
}
