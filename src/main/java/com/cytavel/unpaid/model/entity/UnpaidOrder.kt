package com.cytavel.unpaid.model.entity

import org.codehaus.jackson.annotate.JsonIgnoreProperties
import java.io.Serializable

/** One unpaid order: its voucher (guid), amount and business, the products sold with it and their reductions. */
@JsonIgnoreProperties(ignoreUnknown = true)
class UnpaidOrder : Serializable {
    var guid: String? = null
    var orderId: String? = null
    var amount: String? = null
    var type: String? = null
    var businessType: String? = null
    var businessName: String? = null
    var scene: String? = null
    var orderUrl: String? = null
    var amountDetail: List<AmountDetail>? = null
    var products: List<CouponDetailBean>? = null
    var preferentials: MutableList<DecreaseBean>? = null
}
