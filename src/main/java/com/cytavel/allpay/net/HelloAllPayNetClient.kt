/*
 * Builds Retrofit service proxies from the gateway client's Retrofit for the PLATFORM business
 * type. create and createService only delegate to getService, so all three follow one path.
 */
package com.cytavel.allpay.net

import com.cytavel.gateway.FetchManager
import com.cytavel.gateway.enviroment.BizTypeEnum

/** The pay library's services on the platform gateway client. */
object HelloAllPayNetClient {
    @JvmStatic
    fun <T> getService(service: Class<T>): T =
        FetchManager.getInstance().getRetrofit(BizTypeEnum.PLATFORM.bizType).create(service)

    @JvmStatic
    fun <T> create(service: Class<T>): T = getService(service)

    @JvmStatic
    fun <T> createService(service: Class<T>): T = getService(service)
}
