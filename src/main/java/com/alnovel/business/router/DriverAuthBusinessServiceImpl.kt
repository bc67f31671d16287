package com.alnovel.business.router

import com.cytavel.router.HelloRouter
import com.cytavel.routerprotocol.service.driverauth.IDriverAuthBusinessService
import com.cytavel.routerprotocol.service.driverauth.services.BaseDriverAuthCommonMethodImpl
import com.cytavel.routerprotocol.service.driverauth.services.IDriverAuthMethodService

/** The driver-auth business behind the H5 bridge "business/hitch": its methods, with the host's common ones first. */
class DriverAuthBusinessServiceImpl : IDriverAuthBusinessService {
    override fun getDriverAuthMethodService(): IDriverAuthMethodService? = DriverAuthMethodServiceImpl(
        HelloRouter.getService(
            BaseDriverAuthCommonMethodImpl::class.java,
            "com.cytavel.atlas.config.DriverAuthCommonMethodImplForAlnoVel"
        )
    )
}
