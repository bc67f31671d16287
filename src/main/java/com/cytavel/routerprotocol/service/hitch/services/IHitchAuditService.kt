package com.cytavel.routerprotocol.service.hitch.services

import android.content.Context
import com.cytavel.routerprotocol.service.hitch.services.model.DriverAudit

/** The carpool driver's audit state. */
interface IHitchAuditService {
    fun getDriverAudit(callback: (DriverAudit?) -> Unit)
}

/** The carpool driver's sign-up. */
interface IHitchDriverService {
    fun startDriverRegister(context: Context, driverAudit: DriverAudit)
}
