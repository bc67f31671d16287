package com.cytavel.userbundle.business.orderlist.model

import java.io.Serializable

/** A tab of the order pages: the business type it shows and its title. */
data class OrderTabInfo(var type: Int = 0, var name: String? = null) : Serializable

/** The order pages' set-up: the tabs and the help and invoice pages (no url: no entry). */
data class OrderPagesConfig(
    var tabs: List<OrderTabInfo>? = null,
    var helpUrl: String? = null,
    var invoiceUrl: String? = null
) : Serializable

/** The user's balance: a negative payableAmount is money owed. */
data class OrderArrears(var payableAmount: Double = 0.0) : Serializable
