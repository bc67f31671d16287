/*
 * Fetches the transit code scan page banners for a bus card type by suspending on one gateway call
 * and unwrapping its answer.
 */
package com.cytavel.advertbundle.operationpos.posfactory.main.transitcode

import com.cytavel.advertbundle.netapi.client.AdvertNetClient
import com.cytavel.advertbundle.netapi.service.AdRequestService
import com.cytavel.advertbundle.operationpos.posfactory.main.transitcode.model.api.TransitCodeRequest
import com.cytavel.advertbundle.operationpos.posfactory.main.transitcode.model.entity.TransitCodeBean
import com.cytavel.networking.http.core.await

object TransitCodeRepository {

    /** The banners for [busType]; null when the gateway fails or has none. */
    suspend fun fetchTransitCode(busType: String?): ArrayList<TransitCodeBean>? {
        val response = AdvertNetClient.getPlatformService(AdRequestService::class.java)
            .loadTransitCode(TransitCodeRequest(busType)).await()
        // A successful answer returns its data as is, so an empty list stays empty; only a failed
        // answer becomes null here.
        return if (response.isSuccess) response.data else null
    }
}
