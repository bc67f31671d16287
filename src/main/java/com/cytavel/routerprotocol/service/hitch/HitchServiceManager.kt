package com.cytavel.routerprotocol.service.hitch

import android.content.Context
import android.content.Intent
import com.cytavel.atlas.business.portal.PortalActivity
import com.cytavel.eco_middle_business.data.business.driver.HitchDriverAuditService
import com.cytavel.router.HelloRouter
import com.cytavel.routerprotocol.service.hitch.services.IHitchAuditService
import com.cytavel.routerprotocol.service.hitch.services.IHitchDriverService
import com.cytavel.routerprotocol.service.hitch.services.IHitchImManagerService
import com.cytavel.routerprotocol.service.hitch.services.model.DriverAudit

/**
 * The carpool module's services: those registered, else the driver audit from the driver repository, the sign-up on
 * the portal's driver-auth tab and, with no carpool chat in this program, a chat that never connects.
 */
class HitchServiceManager private constructor() {

    fun getImManagerService(): IHitchImManagerService =
        HelloRouter.getService(IHitchImManagerService::class.java) ?: NO_CHAT

    fun getAuditService(): IHitchAuditService =
        HelloRouter.getService(IHitchAuditService::class.java) ?: HitchDriverAuditService()

    fun getDriverService(): IHitchDriverService =
        HelloRouter.getService(IHitchDriverService::class.java) ?: DRIVER_AUTH_TAB

    companion object {
        private val instance = HitchServiceManager()

        private val NO_CHAT = object : IHitchImManagerService {
            override fun connect(context: Context, listener: IHitchImManagerService.ImConnectListener) =
                listener.onConnectFailed("no carpool chat in this program")
        }

        /** This program's driver sign-up is the driver-auth tab of the portal page. */
        private val DRIVER_AUTH_TAB = object : IHitchDriverService {
            override fun startDriverRegister(context: Context, driverAudit: DriverAudit) {
                context.startActivity(Intent(context, PortalActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
            }
        }

        @JvmStatic
        fun getInstance(): HitchServiceManager = instance
    }
}
