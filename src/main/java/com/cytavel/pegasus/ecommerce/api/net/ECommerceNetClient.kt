/*
 * Returns Retrofit instances from the shared FetchManager singleton, one per business type, by
 * passing the marketing or hotel bizType to initBizExtTags.
 */
package com.cytavel.pegasus.ecommerce.api.net

import com.cytavel.gateway.FetchManager
import com.cytavel.gateway.enviroment.BizTypeEnum
import retrofit2.Retrofit

object ECommerceNetClient {

    fun getMarketingRetrofit(): Retrofit {
        return FetchManager.getInstance().initBizExtTags(BizTypeEnum.MARKETING.bizType)
    }


    fun getHotelRetrofit(): Retrofit {
        return FetchManager.getInstance().initBizExtTags(BizTypeEnum.HOTEL.bizType)
    }

}
