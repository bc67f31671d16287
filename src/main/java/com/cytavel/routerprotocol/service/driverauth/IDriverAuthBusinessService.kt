package com.cytavel.routerprotocol.service.driverauth

import com.cytavel.routerprotocol.service.driverauth.services.IDriverAuthMethodService

/** The driver-auth business a host registers with the router; the H5 bridge forwards to its method service. */
interface IDriverAuthBusinessService {
    fun getDriverAuthMethodService(): IDriverAuthMethodService?
}
