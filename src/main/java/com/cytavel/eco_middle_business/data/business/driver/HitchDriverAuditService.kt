package com.cytavel.eco_middle_business.data.business.driver

import com.cytavel.eco.data.model.ApiResult
import com.cytavel.routerprotocol.service.hitch.services.IHitchAuditService
import com.cytavel.routerprotocol.service.hitch.services.model.DriverAudit
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The carpool driver's audit, from the hitch part of the driver audit answer: code 0 with its status (-1 when the
 * user never applied), the gateway's code on an error, null when no answer came.
 */
class HitchDriverAuditService : IHitchAuditService {
    override fun getDriverAudit(callback: (DriverAudit?) -> Unit) {
        MainScope().launch {
            callback(when (val result = EcoDriverRepo.getDriverAuthState()) {
                is ApiResult.Success -> DriverAudit().apply { auditStatus = result.data?.hitchAuditInfo?.auditStatus ?: -1 }
                is ApiResult.Error -> DriverAudit().apply { code = result.code ?: -1 }
                else -> null
            })
        }
    }
}
