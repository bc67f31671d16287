package com.cytavel.allpay.paycomponent.model.entity

import java.io.Serializable

/** One paid order in a pay result. */
class PayResultOrderInfo : Serializable {
    var businessType: String? = null
}
