/*
 * Retrofit calls for the NPS survey of an ad slot: loading its template, saving an answer and
 * recording a cancel. Each returns an Rx Observable of the gateway's HiResponse, and only the
 * template call carries a typed body.
 */
package com.rentatix.sinan.nps.engine.network

import com.cytavel.networking.http.core.HiResponse
import com.rentatix.sinan.nps.engine.network.model.NPSTemplateInfo
import com.rentatix.sinan.nps.engine.network.req.NPSCancelRequest
import com.rentatix.sinan.nps.engine.network.req.NPSSaveDataRequest
import com.rentatix.sinan.nps.engine.network.req.NPSTemplateRequest
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface NPSService {
    @POST
    fun saveData(@Body request: NPSSaveDataRequest): Observable<HiResponse<Any>>

    @POST
    fun cancel(@Body request: NPSCancelRequest): Observable<HiResponse<Any>>

    @POST
    fun loadTemplate(@Body request: NPSTemplateRequest): Observable<HiResponse<NPSTemplateInfo>>
}
