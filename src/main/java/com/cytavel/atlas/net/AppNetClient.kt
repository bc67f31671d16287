/*
 * Hands out Retrofit service proxies built by the shared FetchManager: the main-tab service from
 * the "ecotaxi" client, and any other interface from the "platform" client.
 */
package com.cytavel.atlas.net

import com.cytavel.atlas.business.tab.service.MainTabService
import com.cytavel.gateway.FetchManager

object AppNetClient {

    private inline fun <reified T : Any> createDefaultService(): T {
        return FetchManager.getInstance().getRetrofit("ecotaxi").create(T::class.java)
    }

    /**
     *获取主页导航接口
     */
    fun getMainTabService(): MainTabService {
        return FetchManager.getInstance().getRetrofit("ecotaxi").create(MainTabService::class.java)
    }

    /**
     * The proxy comes from the "platform" Retrofit instance, not "ecotaxi", so only pass
     * interfaces meant for that client.
     */
    fun <T> getService(serviceClass: Class<T>): T {
        val fetchManager = FetchManager
            .getInstance()
            .getRetrofit("platform")
        return fetchManager.create(serviceClass)
    }
}
