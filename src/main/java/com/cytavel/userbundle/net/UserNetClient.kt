package com.cytavel.userbundle.net

import com.cytavel.gateway.FetchManager
import com.cytavel.gateway.enviroment.BizTypeEnum

/**
 * The user bundle's gateway services, made on the platform client. The other names are the same
 * call under the names the user screens use.
 */
object UserNetClient {

    @JvmStatic
    fun <T> create(service: Class<T>): T =
        FetchManager.getInstance().getRetrofit(BizTypeEnum.PLATFORM.bizType).create(service)

    @JvmStatic
    fun <T> getService(service: Class<T>): T = create(service)

    @JvmStatic
    fun <T> createService(service: Class<T>): T = create(service)

    operator fun <T> get(service: Class<T>): T = create(service)

    @JvmStatic
    fun getInstance(): UserNetClient = this

    @get:JvmName("instanceOf")
    val instance: UserNetClient get() = this

    val of: UserNetClient get() = this
}
