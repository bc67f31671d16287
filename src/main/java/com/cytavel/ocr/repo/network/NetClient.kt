/*
 * Builds one Retrofit per business type and caches it. Each Retrofit is bound to a
 * NetworkingProvider whose base URL comes from UrlManager. The object hands out service proxies
 * for the BIKE and HICTHREGISTERGW types.
 */
package com.cytavel.ocr.repo.network

import com.cytavel.gateway.enviroment.BizTypeEnum
import com.cytavel.networking.http.core.FetchProxy
import com.cytavel.networking.http.core.NetworkingProvider
import com.cytavel.ocr.repo.driver.DriverService
import com.cytavel.ocr.repo.user.UserService
import retrofit2.Retrofit

internal object NetClient {

    private val retrofitHolder = HashMap<BizTypeEnum, Retrofit>()

    private fun api(bizType: BizTypeEnum): Retrofit {
        // A cached Retrofit is returned as it is; otherwise a new one is built through FetchProxy
        // and stored under bizType.
        return retrofitHolder[bizType] ?: kotlin.run {
            val networkingProvider = object : NetworkingProvider() {
                override fun url(): String {
                    // The URL is looked up in UrlManager when the provider asks for it, and a null
                    // result becomes an empty string.
                    return UrlManager.getInstance().getUrl(bizType = bizType).let {
                        if (it == null) {
                            ""
                        } else {
                            it
                        }
                    }
                }

                override fun onTestFailed() {

                }
            }
            return@run FetchProxy.getRetrofit(networkingProvider).also {
                retrofitHolder[bizType] = it
            }
        }
    }

    private inline fun <reified T> service(bizType: BizTypeEnum): T =
        api(bizType).create(T::class.java)

    /**
     * Each call creates a new service proxy; only the Retrofit instance behind it is cached.
     */
    fun userService() = api(BizTypeEnum.BIKE).create(UserService::class.java)
    fun registerGwService() = api(BizTypeEnum.HICTHREGISTERGW).create(DriverService::class.java)

}
