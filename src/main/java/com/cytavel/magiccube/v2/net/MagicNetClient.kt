/*
 * Builds Retrofit clients through FetchManager and sends module requests. sendRequest stamps
 * shared request fields into the params, picks the per-module client and suspends on the POST
 * result.
 */
package com.cytavel.magiccube.v2.net

import com.cytavel.gateway.FetchManager
import com.cytavel.magiccube.v2.net.request.MagicRequest
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.await
import retrofit2.Retrofit

object MagicNetClient {
    private val retrofit by lazy { FetchManager.getInstance().createRetrofit("magiccube") }
    /**
     * Module clients are cached here by name and reused on later calls.
     */
    private val netClientMap by lazy { HashMap<String, Retrofit>() }

    private fun getDefaultRetrofit(): Retrofit {
        return retrofit
    }

    @JvmName("netClients")
    private fun getNetClientMap(): HashMap<String, Retrofit> {
        return netClientMap
    }

    /**
     * Uses the magiccube client, which is separate from the per-module cache.
     */
    fun <T> createService(serviceClass: Class<T>): T  {
        return getDefaultRetrofit().create(serviceClass)
    }

    suspend fun sendRequest(
        module: String,
        action: String,
        params: HashMap<String, Any>
    ): HiResponse<HashMap<String, Any>> {
        val magicRequest = MagicRequest()

        // Writes into the caller's map, overwriting any existing entries with these keys.
        params["action"] = action
        params["__sysTag"] = magicRequest.__sysTag
        params["clientId"] = magicRequest.clientId
        params["systemCode"] = magicRequest.systemCode
        params["version"] = magicRequest.version
        params["ticket"] = magicRequest.ticket

        return getRetrofit(module).create(ApiService::class.java)
            .post(params)
            .await()
    }

    fun getRetrofit(moduleName: String): Retrofit {
        // On a miss, the new client is stored before it is returned.
        return getNetClientMap()[moduleName] ?: run {
            FetchManager.getInstance().createRetrofit(moduleName).apply {
                getNetClientMap()[moduleName] = this
            }
        }
    }
}
