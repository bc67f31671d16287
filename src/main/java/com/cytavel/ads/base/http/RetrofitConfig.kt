package com.cytavel.ads.base.http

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

object BaseRetrofit {
    fun create(baseUrl: String): Retrofit =
        Retrofit.Builder().baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .client(BaseOkHttpClient.create()).build()
}
