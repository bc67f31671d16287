/*
 * Builds Retrofit services on the gateway's Retrofit for the map business type, and declares the
 * two disclaimer calls, query and agree, each returning an Rx Observable of HiResponse.
 */
package com.cytavel.map.navigator.net

import com.cytavel.gateway.FetchManager
import com.cytavel.map.model.net.HLMapNetClient
import com.cytavel.map.navigator.protocol.model.api.AgreeProtocolRequest
import com.cytavel.map.navigator.protocol.model.api.ProtocolQueryRequest
import com.cytavel.map.navigator.protocol.model.entity.ProtocolResult
import com.cytavel.networking.http.core.HiResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/** The navigation module's gateway client (the location services' business). */
object NaviNetClient {
    /**
     * On every call, asks FetchManager for that business's Retrofit and creates a new service
     * proxy from it.
     */
    fun <T> create(service: Class<T>): T = FetchManager.getInstance().getRetrofit(HLMapNetClient.BIZ_TYPE).create(service)
}

interface NaviService {
    @POST
    fun getProtocol(@Body request: ProtocolQueryRequest): Observable<HiResponse<ProtocolResult>>

    @POST
    fun agreeProtocol(@Body request: AgreeProtocolRequest): Observable<HiResponse<Any>>
}
