package com.cytavel.routerprotocol.service.driverauth

import com.cytavel.router.HelloRouter

object DriverAuthServiceManager {
    /** The business service registered with the router, or null when none is. */
    @JvmStatic
    fun getBusinessService(): IDriverAuthBusinessService? =
        HelloRouter.getService(IDriverAuthBusinessService::class.java)
}
