package com.cytavel.unpaid.model.request

import com.cytavel.allpay.paycomponent.model.api.AllPayBaseApiModel
import com.cytavel.unpaid.model.entity.CouponDetailBean
import com.cytavel.unpaid.model.entity.DecreaseBean

/** Confirms the products picked with an unpaid order (source 1: the unpaid cashier); the answer is the orders to pay. */
class ConfirmProductRequest : AllPayBaseApiModel() {
    var guid: String? = null
    var source: Int = 0
    var businessType: String? = null
    var products: List<CouponDetailBean>? = null
    var preferentials: List<DecreaseBean>? = null
}
