package com.cytavel.allpay.paycomponent.model.entity

import java.io.Serializable
import org.codehaus.jackson.annotate.JsonIgnore

/** One Huabei instalment plan: number of periods, principal plus fee, fee per period. */
class HuaBeiInfoBean : Serializable {
    var fqNum: String? = ""
    var fqSellerPercent: String? = ""
    var prinAndFee: String? = ""
    var eachFee: String? = ""
    var hasFee: String? = ""
    var selected: Boolean? = false

    /** The plan is picked (the same flag as [selected]). */
    val hasSelected: Boolean?
        @JsonIgnore get() = selected
}
