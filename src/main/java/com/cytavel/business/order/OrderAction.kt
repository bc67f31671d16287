package com.cytavel.business.order

import android.content.Context
import com.cytavel.user.service.services.orderlist.inter.OrderClickEvent

/** A business's handling of its orders in the list (opening the order's page, ...). */
fun interface OrderAction {
    fun handle(context: Context?, event: OrderClickEvent, businessParams: Map<String?, Any?>)
}
