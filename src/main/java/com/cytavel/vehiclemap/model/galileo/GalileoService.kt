/*
 * Retrofit service that POSTs an AbTestGreyRequest body and returns a Call of HiResponse wrapping
 * HitchGreyResult, marked @MustLogin.
 */
package com.cytavel.vehiclemap.model.galileo

import com.cytavel.networking.http.core.HiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

interface GalileoService {
    /**
     * 获取 ab结果
     */
    @POST("")
    @MustLogin
    fun getAbGreyResult(@Body request: AbTestGreyRequest
    ): Call<HiResponse<HitchGreyResult>>
}
