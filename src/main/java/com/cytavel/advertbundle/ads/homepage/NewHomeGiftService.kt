/*
 * Retrofit calls of the home gift package, each sending its request model as the POST body: one
 * reads the package, the other runs a gift method.
 */
package com.cytavel.advertbundle.ads.homepage

import com.cytavel.advertbundle.ads.homepage.giftcard.model.api.NewGiftInfoRequest
import com.cytavel.advertbundle.ads.homepage.giftcard.model.api.NewGiftReceiveRequest
import com.cytavel.advertbundle.ads.homepage.giftcard.model.entity.NewGiftInfoBean
import com.cytavel.networking.http.core.HiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** The home gift package's marketing gateway actions. */
interface NewHomeGiftService {
    @POST
    fun getGiftInfo(@Body request: NewGiftInfoRequest): Call<HiResponse<NewGiftInfoBean>>

    /**
     * Its answer carries untyped data.
     */
    @POST
    fun receiveGift(@Body request: NewGiftReceiveRequest): Call<HiResponse<Any>>
}
