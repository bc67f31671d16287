package com.cytavel.userbundle.business.orderlist.model

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** One page of orders in a status (and business, when bizType is set), after the order lastOrderId ("" for the first page). */
@ActionValue("user.order.list")
class OrderListRequest(
    var lastOrderId: String = "",
    var pageSize: Int = 10,
    var status: String = "",
    var bizType: String? = null
) : BaseApiModel()
