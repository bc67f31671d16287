/*
 * Holds the security center's main payload: passenger and driver tip lists, a column, settings and
 * lessons, each null until set.
 */
package com.cytavel.eco_middle_business.data.business.security.model

import java.io.Serializable

data class EcoSecurityMainResult(
    var passengerTips: List<SecurityCenterTip>? = null,
    var driverTips: List<SecurityCenterTip>? = null,
    var securityColumn: SecurityCenterColumn? = null,
    var ecsortSet: SecurityCenterSettings? = null,
    var lessons: SecurityCenterLessons? = null
) : Serializable
