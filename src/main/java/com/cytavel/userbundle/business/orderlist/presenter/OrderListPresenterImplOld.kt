/*
 * Presenter for the former all-orders list. Every request asks for OrderStatus.ALL_ORDER in pages
 * of 10, paged by the lastOrderId cursor. reload and onResumed both fetch the first page and pass
 * it to showFirstPage, which resets the cursor and the empty, list and no-more states; loadMore
 * appends rows and moves the cursor on. Each coroutine checks isDestroy() after its await, so a
 * closed screen's view is not touched.
 */
package com.cytavel.userbundle.business.orderlist.presenter

import android.content.Context
import android.content.Intent
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractMustLoginPresenter
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.business.order.NewOrderListServiceManager
import com.cytavel.networking.http.core.await
import com.cytavel.router.HelloRouter
import com.cytavel.user.service.services.orderlist.OrderStatus
import com.cytavel.user.service.services.orderlist.inter.OrderClickEvent
import com.cytavel.userbundle.business.orderlist.datasource.OrderListService
import com.cytavel.userbundle.business.orderlist.model.Order
import com.cytavel.userbundle.business.orderlist.model.OrderListRequest
import com.cytavel.userbundle.business.orderlist.model.OrderListResult
import com.cytavel.userbundle.net.UserNetClient
import kotlinx.coroutines.launch

/**
 * Pages every order by the last order id. The first page sets the list (or the empty state), a
 * short page ends paging, and a failed load shows the error state. Coming back refreshes the
 * first page in place.
 */
class OrderListPresenterImplOld(context: Context, private val view: OrderListPresenterOld.View) :
    AbstractMustLoginPresenter(context, view), OrderListPresenterOld {

    /**
     * The cursor for the next page: every first-page load resets it, and only a non-empty loadMore
     * page advances it.
     */
    private var lastOrderId = ""
    private val pageSize = 10

    /**
     * The first page is requested as soon as the presenter is built.
     */
    init {
        reload()
    }

    /**
     * Every fetch asks for all statuses; after is "" for the first page or the cursor left by the
     * previous page.
     */
    private suspend fun fetch(after: String) = UserNetClient.create(OrderListService::class.java)
        .fetchOrderList(OrderListRequest(after, pageSize, OrderStatus.ALL_ORDER.key)).await(this)

    override fun reload() {
        coroutine.launch {
            val response = fetch("")
            // The await can end after the screen has closed; returning here keeps the view
            // untouched then.
            if (isDestroy()) return@launch
            view.finishRefresh(response.isSuccess)
            view.showErrorState(!response.isSuccess)
            if (!response.isSuccess) return@launch
            // onReady is reached only on success, after the list has been shown.
            showFirstPage(response.data)
            view.onReady()
        }
    }

    override fun loadMore() {
        coroutine.launch {
            val response = fetch(lastOrderId)
            if (isDestroy()) return@launch
            view.finishLoadMore(response.isSuccess)
            if (!response.isSuccess) return@launch
            val list = response.data?.orderList.orEmpty()
            // An empty page keeps the old cursor, so a later loadMore asks from the same point.
            // Example: a page of 10 orders whose lastOrderId is "abc" moves the cursor to "abc",
            // while a page of 4 is appended and, since 4 < 10, ends paging.
            if (list.isNotEmpty()) {
                // A missing lastOrderId in the response keeps the current cursor.
                lastOrderId = response.data?.lastOrderId ?: lastOrderId
                view.appendOrders(list)
            }
            view.showNoMoreData(list.size < pageSize)
        }
    }

    /**
     * Quiet refresh with no refresh or error indicators; a failed fetch leaves the list as it was.
     */
    override fun onResumed() {
        coroutine.launch {
            val response = fetch("")
            if (!isDestroy() && response.isSuccess) showFirstPage(response.data)
        }
    }

    private fun showFirstPage(data: OrderListResult?) {
        val list = data?.orderList.orEmpty()
        // A null cursor becomes "", so the next loadMore asks for the first page again.
        lastOrderId = data?.lastOrderId ?: ""
        if (list.isEmpty()) view.showEmpty() else view.hideEmpty()
        view.showOrders(list)
        // Example: 10 orders keep paging open, and 7 orders mark that there is no more data.
        view.showNoMoreData(list.size < pageSize)
    }

    override fun onDestroyed() = onDestroy()

    override fun onOrderClicked(order: Order, position: Int) {
        // A String "url" in businessParams takes priority over the per-business handler; any other
        // value type falls through to the handler.
        val url = order.businessParams?.get("url")
        if (url is String) {
            WebStarter.with(context).setUrl(url).start()
            return
        }
        // When no handler is registered for the order's businessType, the tap does nothing.
        NewOrderListServiceManager.orderActionMap[order.businessType]
            ?.handle(context, OrderClickEvent.ITEM_CLICK, order.businessParams ?: emptyMap())
    }

    /**
     * Opens the home screen on its travel tab, clearing the activities above it.
     */
    override fun goTravel() {
        HelloRouter.build(context, "/app/home")
            .setIntentFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("bottomTab", "travel").start()
    }
}
