/*
 * Holds one driver's audit state as a Serializable value; serializing it works only if every
 * AuditFailedReason in auditFailNodes is Serializable too.
 */
package com.cytavel.eco_middle_business.data.business.driver.model

import java.io.Serializable
import java.util.ArrayList

data class DriverItemAudit(
        var infoGuid: String? = "",
        var unAuthImageUrl: String? = "",
        var auditType: Number = 0,
        var driverType: Number = 0,
        var auditStatus: Int = 0,
        var newDriver: Boolean = true,
        var auditFailNodes: ArrayList<AuditFailedReason>? = arrayListOf()
) : Serializable
