package com.cytavel.unpaid.model.entity

import com.cytavel.allpay.paycomponent.model.entity.DisplayModeEnum
import org.codehaus.jackson.annotate.JsonIgnoreProperties
import java.io.Serializable

/** The user's unpaid orders as the cashier shows them: the orders, their total and the page they came from. */
@JsonIgnoreProperties(ignoreUnknown = true)
class UnPaidInfo : Serializable {
    var orders: List<UnpaidOrder> = emptyList()
    var totalAmount: String = "0"
    var frontPageId: String? = null
    var displayMode: DisplayModeEnum? = null
    var lifeCollection: String? = null
}
