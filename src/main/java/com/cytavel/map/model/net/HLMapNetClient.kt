package com.cytavel.map.model.net

import com.cytavel.gateway.FetchManager
import com.cytavel.map.model.net.service.HLMapService

/**
 * The location services' gateway client (business "lbs").
 */
object HLMapNetClient {
    const val BIZ_TYPE = "lbs"

    fun getLBSMapService(): HLMapService = FetchManager.getInstance().getRetrofit(BIZ_TYPE).create(HLMapService::class.java)
}
