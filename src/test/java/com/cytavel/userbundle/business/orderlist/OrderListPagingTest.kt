/*
 * Robolectric tests of OrderListPresenterImpl paging and status filtering, driven through a
 * recording View. The view keeps the displayed order ids in `shown` and logs each callback in
 * `calls`. waitFor polls `calls` while idling the main looper, so callbacks posted after standIn
 * answers get delivered. setUp seeds 13 orders: odd ids are DONE and even ids are WAIT_PAY. The
 * tests expect a first page of 10, then 3, then an empty page that ends loading.
 */
package com.cytavel.userbundle.business.orderlist

import android.os.Looper
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.UserWalletActions
import com.cytavel.gateway.FetchManager
import com.cytavel.networking.http.core.FetchProxy
import com.cytavel.userbundle.business.orderlist.model.Order
import com.cytavel.userbundle.business.orderlist.presenter.OrderListPresenter
import com.cytavel.userbundle.business.orderlist.presenter.OrderListPresenterImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrderListPagingTest {
    private val standIn = GatewayStandIn().start()
    /**
     * setOrders replaces the contents and appendOrders adds to them, so `shown` mirrors what the
     * list would display.
     */
    private val shown = ArrayList<String>()
    private val calls = ArrayList<String>()

    private val view = object : OrderListPresenter.View {
        override fun setOrders(orderList: MutableList<Order>, tip: String?) {
            shown.clear(); shown.addAll(orderList.map { it.orderId!! }); calls.add("set")
        }
        override fun appendOrders(orderList: MutableList<Order>) {
            shown.addAll(orderList.map { it.orderId!! }); calls.add("append")
        }
        override fun insertOrders(orderList: MutableList<Order>) {}
        // Result callbacks log their flag, e.g. "noMore=true", which is the exact string waitFor
        // matches.
        override fun setNoMoreData(notLoadMore: Boolean) { calls.add("noMore=$notLoadMore") }
        override fun finishLoadMore(success: Boolean) { calls.add("loadMore=$success") }
        override fun finishRefresh(success: Boolean) { calls.add("refresh=$success") }
        override fun showEmptyView(desc: String?) {}
        override fun hideEmptyView() {}
        override fun showLoadError(showEmpty: Boolean) {}
        override fun showError(errorMessage: String?) {}
        override fun showMessage(message: String?) {}
    }

    @Before
    fun setUp() {
        UserWalletActions.load()
        FetchManager.getInstance().init(RuntimeEnvironment.getApplication())
        System.setProperty("cytavel.gateway.url", standIn.url)
        FetchProxy.config.authInfo.token = "token"
        // The even ids o2, o4 … o12 are WAIT_PAY, six orders in all; the other seven are DONE.
        standIn.state["orders"] = (1..13).map { mapOf("orderId" to "o$it", "status" to if (it % 2 == 0) "WAIT_PAY" else "DONE") }
    }

    @After
    fun tearDown() {
        standIn.stop()
        FetchProxy.config.authInfo.token = null
    }

    /**
     * Polls for up to 10 seconds in 10 ms steps. On time-out it returns silently, and the next
     * assertion reports the failure. Idling the main looper runs the callbacks that network
     * threads posted.
     */
    private fun waitFor(call: String) {
        val end = System.currentTimeMillis() + 10000
        while (call !in calls && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun pagesFollowTheCursorUntilAnEmptyPage() {
        val presenter = OrderListPresenterImpl(RuntimeEnvironment.getApplication(), view)
        presenter.selectStatus("ALL")
        waitFor("refresh=true")
        assertEquals((1..10).map { "o$it" }, shown)
        presenter.loadMore()
        waitFor("append")
        assertEquals((1..13).map { "o$it" }, shown)
        // Cleared so the last page's callbacks can be checked alone and in their order.
        calls.clear()
        presenter.loadMore()
        waitFor("noMore=true")
        // The empty third page still finishes load-more successfully, then marks no more data and
        // appends nothing, so `shown` stays at 13.
        assertEquals(listOf("loadMore=true", "noMore=true"), calls)
        assertEquals(13, shown.size)
    }

    @Test
    fun aStatusListsOnlyItsOrdersAndRefreshRestartsTheCursor() {
        val presenter = OrderListPresenterImpl(RuntimeEnvironment.getApplication(), view)
        presenter.selectStatus("WAIT_PAY")
        waitFor("refresh=true")
        assertEquals(listOf("o2", "o4", "o6", "o8", "o10", "o12"), shown)
        // The description is the one for the selected WAIT_PAY status, compared as the presenter
        // returns it.
        assertEquals("待支付", presenter.getStatusDesc())
        calls.clear()
        // Refresh starts over from the first page: it replaces the list ("set") instead of
        // appending, so the size stays 6.
        presenter.refresh()
        waitFor("refresh=true")
        assertEquals(listOf("set", "refresh=true"), calls)
        assertEquals(6, shown.size)
    }
}
