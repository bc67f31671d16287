package com.cytavel.userbundle.remote.service.order

import android.content.Context
import com.cytavel.user.service.services.order.IUserOrderService

/**
 * The home page's order check after start-up. The unfinished-order checks belong to the order
 * businesses (their bundles), none of which is part of this program, so there is nothing to check.
 */
class OrderServiceImpl : IUserOrderService {
    override fun checkOrder(context: Context) = Unit
}
