package com.cytavel.userbundle.net

import com.cytavel.gateway.FetchManager

/**
 * Services of the sign-in gateway (codes, captchas, the default login action), on a client of its
 * own: its url is set as gateway.url.auth and falls back to the default gateway.
 */
object UserAuthClient {

    private const val BIZ_TYPE = "auth"

    @JvmStatic
    fun <T> create(service: Class<T>): T = FetchManager.getInstance().getRetrofit(BIZ_TYPE).create(service)

    @JvmStatic
    fun <T> getService(service: Class<T>): T = create(service)

    @JvmStatic
    fun <T> createService(service: Class<T>): T = create(service)
}
