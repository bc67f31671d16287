/*
 * Builds HBAdContentService from the configured retrofit on every call, then posts the request and
 * suspends until the answer arrives.
 */
package com.cytavel.ads.dataservice.datafetcher

import com.cytavel.ads.dataservice.datafetcher.request.HBAdRequest
import com.cytavel.ads.dataservice.model.HBAdContent
import com.cytavel.ads.utils.AdsUtil
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.await
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface HBAdContentService {
    @POST
    fun fetch(@Body request: HBAdRequest): Call<HiResponse<HBAdContent?>>
}

/** Fetches ads from the ad server through the SDK's retrofit. */
object HBAdContentFetcher {
    suspend fun fetchRequest(request: HBAdRequest): HiResponse<HBAdContent?>? =
        AdsUtil.adsConfig.getRetrofit().create(HBAdContentService::class.java).fetch(request).await(rawResponse = true)
}
