package com.cytavel.map.sctx.model.net.repo

import com.cytavel.map.model.net.HLMapNetClient
import com.cytavel.map.sctx.model.net.api.HLDriverUploadPositionRequest
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.awaitWithCallback
import com.cytavel.gateway.FetchManager
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface HLSCTXService {
    @POST
    fun uploadDriverPosition(@Body request: HLDriverUploadPositionRequest): Call<HiResponse<Any?>>
}

/** The shared-trip calls, through the location services' gateway client. */
object HLSCTXRepo {
    suspend fun uploadDriverPosition(request: HLDriverUploadPositionRequest) =
        FetchManager.getInstance().getRetrofit(HLMapNetClient.BIZ_TYPE).create(HLSCTXService::class.java)
            .uploadDriverPosition(request).awaitWithCallback(null)
}
