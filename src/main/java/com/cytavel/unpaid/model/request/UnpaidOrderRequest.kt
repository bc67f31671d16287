package com.cytavel.unpaid.model.request

import com.cytavel.allpay.paycomponent.model.api.AllPayBaseApiModel

/** Asks for the user's unpaid orders; refresh 1 prices them with the picked products (productIds). */
class UnpaidOrderRequest : AllPayBaseApiModel() {
    var refresh: Int = 0
    var productIds: List<String>? = null
    var lifeCollection: String? = null
}
