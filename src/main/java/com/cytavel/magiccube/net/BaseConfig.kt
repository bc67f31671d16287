/*
 * Supplies network setup: an OkHttp client with fixed timeouts plus caller-supplied interceptors,
 * and a Retrofit instance obtained from FetchManager for the PLATFORM business type.
 */
package com.cytavel.magiccube.net

import com.cytavel.gateway.FetchManager
import com.cytavel.gateway.enviroment.BizTypeEnum
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class BaseConfig {

    companion object {
        val cubeName = "MAGIC_CUBE"
        var enabled = false
        const val readTimeoutSeconds  : Long = 20L
        const val writeTimeoutSeconds : Long = 30L
        const val connectTimeoutSeconds:Long = 10L
    }

    /**
     * Interceptors are added in the order passed; with none, the client still gets the 20 s read,
     * 30 s write and 10 s connect timeouts from the companion.
     */
    fun createHttpClient(vararg interceptors: Interceptor): OkHttpClient {
        val builder = OkHttpClient.Builder()
        interceptors.forEach {
            builder.addInterceptor(it)
        }
        return builder
                .readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(writeTimeoutSeconds, TimeUnit.SECONDS)
                .connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
                .build()
    }

    fun createRetrofit():Retrofit = FetchManager.getInstance().createRetrofit(BizTypeEnum.PLATFORM.bizType)
}
