package com.cytavel.routerprotocol.service.hitch

import com.cytavel.router.HelloRouter
import com.cytavel.routerprotocol.service.hitch.services.IHitchAuditService
import com.cytavel.routerprotocol.service.hitch.services.IHitchDriverService
import com.cytavel.routerprotocol.service.hitch.services.IHitchImManagerService

/** The carpool module's services; there is no instance when the build has no chat service for it. */
class HitchServiceManager private constructor(private val imManagerService: IHitchImManagerService) {

    fun getImManagerService(): IHitchImManagerService = imManagerService

    fun getAuditService(): IHitchAuditService? = HelloRouter.getService(IHitchAuditService::class.java)

    fun getDriverService(): IHitchDriverService? = HelloRouter.getService(IHitchDriverService::class.java)

    companion object {
        @JvmStatic
        fun getInstance(): HitchServiceManager? =
            HelloRouter.getService(IHitchImManagerService::class.java)?.let { HitchServiceManager(it) }
    }
}
