package com.cytavel.platform.scan.internal.net

import com.cytavel.gateway.FetchManager
import com.cytavel.gateway.enviroment.BizTypeEnum

/** The scan pages' gateway services, on the platform gateway. */
object ScanNetClient {
    @JvmStatic
    fun <T> create(service: Class<T>): T =
        FetchManager.getInstance().getRetrofit(BizTypeEnum.PLATFORM.bizType).create(service)
}
