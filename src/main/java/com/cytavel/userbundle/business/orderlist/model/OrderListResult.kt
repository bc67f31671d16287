package com.cytavel.userbundle.business.orderlist.model

import java.io.Serializable

/** A page of orders and the cursor for the next one. */
data class OrderListResult(var orderList: MutableList<Order>? = null, var lastOrderId: String? = null) : Serializable
