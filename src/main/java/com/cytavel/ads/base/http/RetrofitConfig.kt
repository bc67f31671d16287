package com.cytavel.ads.base.http

import com.cytavel.networking.http.core.Fetch
import com.cytavel.networking.http.core.NetworkingProvider
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit

interface RetrofitConfig {
    fun getRetrofit(): Retrofit
    fun initOkHttpClient(vararg interceptors: Interceptor?): OkHttpClient
}

object BaseOkHttpClient {
    fun create(vararg interceptors: Interceptor?): OkHttpClient =
        OkHttpClient.Builder().apply { interceptors.filterNotNull().forEach { addInterceptor(it) } }.build()
}

/** A gateway client (see [Fetch]) sending to [baseUrl], so the ad services' bare @POST and bodies work. */
object BaseRetrofit {
    fun create(baseUrl: String): Retrofit = Fetch.createRetrofit(object : NetworkingProvider() {
        override fun url(): String = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"

        override fun onTestFailed() {}
    })
}
