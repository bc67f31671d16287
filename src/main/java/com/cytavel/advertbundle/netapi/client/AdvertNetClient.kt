package com.cytavel.advertbundle.netapi.client

import com.cytavel.gateway.FetchManager
import com.cytavel.gateway.enviroment.BizTypeEnum

/** Retrofit services of the advert bundle, on the platform or the marketing gateway. */
object AdvertNetClient {

    @JvmStatic
    fun <T> getPlatformService(service: Class<T>): T =
        FetchManager.getInstance().getRetrofit(BizTypeEnum.PLATFORM.bizType).create(service)

    @JvmStatic
    fun <T> getMarketingService(service: Class<T>): T =
        FetchManager.getInstance().getRetrofit(BizTypeEnum.MARKETING.bizType).create(service)
}
