package com.cytavel.platform.scan.internal.net

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.platform.scan.internal.fetchresult.model.GetResultRequest
import com.cytavel.platform.scan.internal.fetchresult.model.ServerResult
import com.cytavel.platform.scan.internal.manual.model.api.ScanEventRequest
import io.reactivex.Observable
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ScanCodeService {
    @POST
    fun getResult(@Body request: GetResultRequest): Observable<HiResponse<ServerResult>>

    @POST
    fun sendScanEvent(@Body request: ScanEventRequest): Call<HiResponse<Any>>
}
