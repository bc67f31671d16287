package com.cytavel.routerprotocol.service.hitch

import android.content.Context
import com.cytavel.eco_middle_business.data.business.driver.HitchDriverAuditService
import com.cytavel.router.HelloRouter
import com.cytavel.routerprotocol.service.hitch.services.IHitchAuditService
import com.cytavel.routerprotocol.service.hitch.services.IHitchDriverService
import com.cytavel.routerprotocol.service.hitch.services.IHitchImManagerService

/**
 * The carpool module's services: those registered, else the driver audit from the driver repository and, with no
 * carpool chat in this program, a chat that never connects.
 */
class HitchServiceManager private constructor() {

    fun getImManagerService(): IHitchImManagerService =
        HelloRouter.getService(IHitchImManagerService::class.java) ?: NO_CHAT

    fun getAuditService(): IHitchAuditService =
        HelloRouter.getService(IHitchAuditService::class.java) ?: HitchDriverAuditService()

    fun getDriverService(): IHitchDriverService? = HelloRouter.getService(IHitchDriverService::class.java)

    companion object {
        private val instance = HitchServiceManager()

        private val NO_CHAT = object : IHitchImManagerService {
            override fun connect(context: Context, listener: IHitchImManagerService.ImConnectListener) =
                listener.onConnectFailed("no carpool chat in this program")
        }

        @JvmStatic
        fun getInstance(): HitchServiceManager = instance
    }
}
