/*
 * Holds one process-wide Retrofit instance; initEnv must run before getService, because reading
 * the lateinit field earlier throws.
 */
package com.cytavel.securitykit.net

import retrofit2.Retrofit

object SecurityKitNetClient {
    private lateinit var retrofit: Retrofit
    fun <T : Any> getService(serviceClass: Class<T>): T =
        retrofit.create(serviceClass)

    fun initEnv(
        retrofit: Retrofit
    ) {
        this.retrofit = retrofit
    }
}
