/*
 * Builds Retrofit service proxies from the gateway's STATION Retrofit instance; getVBService does
 * this for VBService.
 */
package com.cytavel.vehicle.vb.net

import com.cytavel.gateway.FetchManager
import com.cytavel.gateway.enviroment.BizTypeEnum

object VBNetClient {
    /**
     * Reified T lets callers name any service type without a class argument.
     */
    inline fun <reified T> createGenericService(): T {
        return FetchManager.getInstance().getRetrofit(BizTypeEnum.STATION.bizType).create(T::class.java)
    }

    fun getVBService(): VBService {
        return FetchManager.getInstance().getRetrofit(BizTypeEnum.STATION.bizType).create(VBService::class.java)
    }
}
