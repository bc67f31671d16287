/*
 * Shows a user's order list filtered by status, a page at a time, loading each page over the
 * network in a coroutine and passing it to a view that can be detached. Refresh, status change,
 * retry and login success all go through loadFirstPage, which clears the paging cursor and cancels
 * running loads before it sends a request. loadMore continues from the cursor that the previous
 * page returned. Each order delivered is tracked as an exposure with a running position. A click
 * either opens a URL from the order's business parameters or goes to a handler chosen by business
 * type.
 */
package com.cytavel.userbundle.business.orderlist.presenter

import android.content.Context
import android.content.Intent

import com.cytavel.bundlelibrary.business.presenter.impl.AbstractMustLoginPresenter
import com.cytavel.bundlelibrary.model.Model
import com.cytavel.bundlelibrary.ubt.UbtUtil
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.business.order.NewOrderListServiceManager
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.networking.http.core.awaitResponse
import com.cytavel.router.HelloRouter
import com.cytavel.user.service.services.orderlist.OrderStatus
import com.cytavel.user.service.services.orderlist.inter.OrderClickEvent
import com.cytavel.userbundle.business.orderlist.datasource.OrderListService
import com.cytavel.userbundle.business.orderlist.model.Order
import com.cytavel.userbundle.business.orderlist.model.OrderListRequest
import com.cytavel.userbundle.net.UserNetClient

import kotlinx.coroutines.launch

class OrderListPresenterImpl(context: Context, view: OrderListPresenter.View) :
        AbstractMustLoginPresenter(context, view), OrderListPresenter {

    /**
     * Kept nullable so detachView can clear it; every callback uses a safe call, so a response
     * that arrives after detach changes nothing.
     */
    var view:OrderListPresenter.View? = null
    /**
     * Key of the selected OrderStatus; it is sent with every page request and drives the tracked
     * status index and getStatusDesc.
     */
    private var status = OrderStatus.ALL_ORDER.key

    /**
     * Paging cursor: empty requests the first page, otherwise it holds the lastOrderId returned
     * with the previous page.
     */
    private var lastOrderId = ""
    /**
     * Running exposure position, reset to 0 only when a first page succeeds, so appended pages
     * keep counting: pages of 10 and 10 give positions 0 to 19.
     */
    private var sortIndex = 0

    init {
        this.view = view
    }

    override fun refresh() {
        UbtUtil.addPlatformClickBtn("APP_我的_我的订单_全部", "APP_我的_我的订单_全部_下拉刷新", null)
        loadFirstPage(status)
    }

    private fun loadFirstPage(status:String) {
        // Runs before launch so the request is built with an empty cursor and any earlier load
        // still running is cancelled first.
        resetPaging()
        coroutine.launch {
            val call = UserNetClient.create(OrderListService::class.java).fetchOrderList(OrderListRequest(lastOrderId, status = status))
            val response = call.awaitResponse(this@OrderListPresenterImpl)
            if (response?.isSuccess == true) {
                sortIndex = 0
                val list = response.data?.orderList
                renderOrders(list)
                // A successful response without a list still clears the view by passing an empty
                // list.
                view?.setOrders(list ?: mutableListOf(), null)
                lastOrderId = response.data?.lastOrderId ?: ""
            }
            // Runs on both success and failure, including a cancelled request, so the refresh
            // indicator stops.
            view?.finishRefresh(response?.isSuccess == true)
        }
    }

    override fun loadMore() {
        UbtUtil.addPlatformClickBtn("APP_我的_我的订单_全部", "APP_我的_我的订单_全部_上滑加载", null)
        loadNextPage()
    }

    override fun onOrderClick(order: Order, position: Int) {
        reportOrderClick(order, position)
        try {
            // The URL is used only when it is a String. Otherwise control falls to the handler for
            // order.businessType, which gets an empty Model when the params are null. Exceptions
            // from either path are swallowed, so a failing click does nothing.
            if (order.businessParams != null && order.businessParams?.containsKey("url") == true) {
                val url = order.businessParams?.get("url")
                if (url is String) {
                    WebStarter.with(context).setUrl(url).start()
                    return
                }
            }

            NewOrderListServiceManager.orderActionMap
                    .get(order.businessType)
                    ?.handle(context, OrderClickEvent.ITEM_CLICK, order.businessParams ?: Model())
        } catch (ignore: Exception) {
        }
    }

    override fun selectStatus(status: String) {
        // Stored before loading so later loadMore calls and tracking events use the new filter.
        this.status =  status
        UbtUtil.addPlatformPageView("APP_我的_我的订单_全部", null)
        loadFirstPage(status)
    }

    override fun openHome() {
        HelloRouter.build(context, "/app/home")
                .setIntentFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("bottomTab", "travel").start()
    }

    override fun retry() {
        loadFirstPage(status)
    }

    override fun detachView() {
        this.view = null
    }


    override fun onLoginSuccess() {
        loadFirstPage(status)
    }

    /**
     * Takes one sortIndex per order, so positions stay unique across appended pages.
     */
    private fun renderOrders(list: List<Order>?) {
        if (list != null && !list.isEmpty()) {
            for (order in list) {
                reportOrderExpose(order, sortIndex++)
            }
        }
    }

    private fun resetPaging() {
        lastOrderId = ""
        // Also cancels a pending loadNextPage, so an old page cannot be appended after the list
        // restarts.
        coroutine.cancelChildren()
    }

    /**
     * orderSort is the position the caller passes in, not sortIndex.
     */
    private fun reportOrderClick(order: Order?, orderSort: Int) {
        val buttonEvent = ClickButtonEvent("platform", "NEW_MY_ORDER", "MY_ORDER_module")
        buttonEvent.putBusinessInfo("order_sort", orderSort)
        buttonEvent.putBusinessInfo("type", order?.statusText)
        buttonEvent.putBusinessInfo("order_id", order?.orderId)
        buttonEvent.putBusinessInfo("line", order?.businessText)
        buttonEvent.putBusinessInfo("order_status", getStatusIndex())
        HiUBT.getInstance().track(buttonEvent)
    }

    override fun reportOrderExpose(order: Order?, orderSort: Int) {
        if (order == null) return
        val exposureEvent = ExposeEvent(
                "platform",
                "NEW_MY_ORDER",
                "MY_ORDER_module",
                "MY_ORDER_module",
                1)
        exposureEvent.putBusinessInfo("order_sort", orderSort)
        exposureEvent.putBusinessInfo("type", order?.statusText)
        exposureEvent.putBusinessInfo("order_id", order?.orderId)
        exposureEvent.putBusinessInfo("line", order?.businessText)
        exposureEvent.putBusinessInfo("order_status", getStatusIndex())
        HiUBT.getInstance().track(exposureEvent)
    }

    /**
     * Returns the ordinal of the OrderStatus whose key equals status, or -1 if none matches; a
     * match on the third constant gives 2.
     */
    private fun getStatusIndex(): Int {
        var index = -1
        for (orderStatus in OrderStatus.values()) {
            if (orderStatus.key.equals(status)) {
                index = orderStatus.ordinal
                break
            }
        }
        return index
    }

    /**
     * Leaves the cursor as it is. A non-empty page moves it forward, and an empty page marks the
     * end of the data without changing it.
     */
    private fun loadNextPage() {
        coroutine.launch {
            val call = UserNetClient.create(OrderListService::class.java).fetchOrderList(OrderListRequest(lastOrderId, status = status))
            val response = call.awaitResponse(this@OrderListPresenterImpl)
            if (response?.isSuccess == true) {
                view?.finishLoadMore(true)
                val list = response.data?.orderList
                if (list == null || list.isEmpty()) {
                    view?.setNoMoreData(true)
                } else {
                    view?.setNoMoreData(false)
                    renderOrders(list)
                    view?.appendOrders(list)
                    lastOrderId = response.data?.lastOrderId ?: ""
                }
            } else {
                // Failure is shown only for a response that exists and was not cancelled, so a
                // load cancelled by resetPaging leaves the view alone.
                if (response?.isCanceled == false) {
                    view?.finishLoadMore(false)
                }
            }
        }
    }

    /**
     * Gives the desc of the matching status, and an empty string for ALL_ORDER or a key that
     * matches nothing.
     */
    override fun getStatusDesc(): String {
        var desc = ""
        for (orderStatus in OrderStatus.values()) {
            if (orderStatus.key.equals(status)) {
                if (orderStatus != OrderStatus.ALL_ORDER) {
                    desc = orderStatus.desc
                }
                break
            }
        }
        return desc
    }

}
