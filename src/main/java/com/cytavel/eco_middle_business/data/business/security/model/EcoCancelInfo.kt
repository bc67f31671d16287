/*
 * Serializable cancellation details, all nullable: type, reason texts, time, rule link and blame
 * flags. Codes default to -1 and the time to 0.
 */
package com.cytavel.eco_middle_business.data.business.security.model

import java.io.Serializable

class EcoCancelInfo(
    var cancelType: Int? = -1,
    var cancelReason: String? = "",
    var cancelSubtitle: String? = "",
    var cancelDesc:String? = "",
    var cancelTime:Long? = 0,
    var cancelRuleUrl:String? = "",
    var payBlamed:Boolean? = false,
    var lateBlame:Int? = -1,
    var cancelBlamed:Boolean? = false): Serializable
