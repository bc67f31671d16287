package com.cytavel.unpaid.net

import com.cytavel.gateway.FetchManager
import com.cytavel.gateway.enviroment.BizTypeEnum

/** The unpaid cashier's services on the platform gateway client. */
object UnpaidNetClient {
    @JvmStatic
    fun <T> getService(service: Class<T>): T =
        FetchManager.getInstance().getRetrofit(BizTypeEnum.PLATFORM.bizType).create(service)
}
