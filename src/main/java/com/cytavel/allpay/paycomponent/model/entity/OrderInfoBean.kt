package com.cytavel.allpay.paycomponent.model.entity

import java.io.Serializable

/** One order of a payment: its amount, voucher guid, order id, type and business type. */
class OrderInfoBean() : Serializable {
    var amount: String = ""
    var guid: String = ""
    var orderId: String = ""
    var type: String = ""
    var businessType: String = ""

    constructor(amount: String, guid: String, type: String, businessType: String) : this() {
        this.amount = amount
        this.guid = guid
        this.type = type
        this.businessType = businessType
    }
}
