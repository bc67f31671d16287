package com.cytavel.gateway

import android.content.Context
import android.util.Log
import com.cytavel.networking.crypto.utils.SecretHelper
import com.cytavel.networking.http.core.Fetch
import com.cytavel.networking.http.core.FetchProxy
import com.cytavel.networking.http.core.NetworkingProvider
import okhttp3.Interceptor
import retrofit2.Retrofit
import java.util.concurrent.ConcurrentHashMap

/**
 * One gateway Retrofit per business type, sending to the url [EnvironmentManger] gives for it at
 * the time of each call. [init] with the application context lets settings come from
 * SharedPreferences.
 */
class FetchManager private constructor() {
    private val retrofits = ConcurrentHashMap<String, Retrofit>()
    private var interceptors: List<Interceptor> = emptyList()

    /** [interceptors] see every call of the clients made from here on. */
    fun init(context: Context, vararg interceptors: Interceptor) {
        FetchProxy.init(context)
        SecretHelper.init(context)
        this.interceptors = interceptors.toList()
        retrofits.clear()
    }

    fun getRetrofit(bizType: String): Retrofit = retrofits.getOrPut(bizType) { createRetrofit(bizType) }

    fun getClient(bizType: String): Retrofit = getRetrofit(bizType)

    fun getFetcher(bizType: String): Retrofit = getRetrofit(bizType)

    fun fetcher(bizType: String): Retrofit = getRetrofit(bizType)

    fun initBizExtTags(bizType: String): Retrofit = getRetrofit(bizType)

    /** A new client, not kept. */
    fun createRetrofit(bizType: String): Retrofit = Fetch.createRetrofit(object : NetworkingProvider() {
        override fun url(): String = EnvironmentManger.getInstance().getServerEnvironment(bizType).getServerUrl()

        override fun onTestFailed() {
            Log.w("FetchManager", "no usable gateway url for $bizType: '${url()}'")
        }
    }, interceptors)

    companion object {
        @JvmField
        val instance = FetchManager()

        @JvmStatic
        fun getInstance(): FetchManager = instance
    }
}
