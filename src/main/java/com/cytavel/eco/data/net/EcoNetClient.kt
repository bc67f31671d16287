/*
 * Builds Retrofit service interfaces: each reified helper asks the FetchManager singleton for the
 * Retrofit bound to one biz type (HITCH, TAXI or ECOTAXI) and creates T from it, so callers write
 * createTaxiService<Api>().
 */
package com.cytavel.eco.data.net

import com.cytavel.gateway.FetchManager
import com.cytavel.gateway.enviroment.BizTypeEnum

object EcoNetClient {
    inline fun <reified T> createHitchService(): T {
        return FetchManager.getInstance().getRetrofit(BizTypeEnum.HITCH.bizType).create(T::class.java)
    }

    inline fun <reified T> createTaxiService(): T {
        return FetchManager.getInstance().getRetrofit(BizTypeEnum.TAXI.bizType).create(T::class.java)
    }

    inline fun <reified T> createEcoTaxiService(): T {
        return FetchManager.getInstance().getRetrofit(BizTypeEnum.ECOTAXI.bizType).create(T::class.java)
    }
}
