package com.cytavel.business.order

import android.util.SparseArray
import com.cytavel.user.service.services.orderlist.IOrderListService
import com.cytavel.user.service.services.orderlist.inter.IOrderHistoryPage

/**
 * The order list's shared registry: the pages bundles add (by business type), the order actions
 * they handle clicks with, and the types shown by NewOrderFragment under their alias.
 */
object NewOrderListServiceManager : IOrderListService {

    val orderListPageMap = HashMap<Int, IOrderHistoryPage>()

    val orderActionMap = HashMap<Int?, OrderAction>()

    val newOrderWhiteList = ArrayList<Int>()

    val sparseArray = SparseArray<String>()

    override fun addOrderHistoryPage(page: IOrderHistoryPage) {
        orderListPageMap[page.getType()] = page
    }

    fun registerOrderAction(businessType: Int, action: OrderAction) {
        orderActionMap[businessType] = action
    }

    /** Shows the business type's orders in NewOrderFragment, which asks for them by alias. */
    fun registerNewOrderType(businessType: Int, alias: String) {
        if (!newOrderWhiteList.contains(businessType)) newOrderWhiteList.add(businessType)
        sparseArray.put(businessType, alias)
    }
}
