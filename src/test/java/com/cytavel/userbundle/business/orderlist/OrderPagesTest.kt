/*
 * Robolectric tests of OrderListActivity and OrderListFragment against orders served by standIn.
 * setUp seeds 12 finished orders, the first three with bizType bike and the rest taxi. Each test
 * adds its page config under "orderPages" before building the activity. rows reads the item count
 * of the BaseQuickAdapter on a view's recyclerView. It returns -1 while the view, list or adapter
 * is absent, so waitUntil can poll it before the page exists. The tests cover a registered
 * business tab, a status tab from the home tab registration, and the legacy fragment's paging,
 * reload on resume and error state.
 */
package com.cytavel.userbundle.business.orderlist

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.UserWalletActions
import com.cytavel.backend.waitUntil
import com.cytavel.business.order.NewOrderFragment
import com.cytavel.business.order.NewOrderListServiceManager
import com.cytavel.dbbundle.DBHelper
import com.cytavel.gateway.FetchManager
import com.cytavel.majia.R
import com.cytavel.networking.http.core.FetchProxy
import com.cytavel.user.service.services.orderlist.OrderStatus
import com.cytavel.userbundle.remote.UserHomeRegisterTabServiceImpl
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrderPagesTest {
    private val standIn = GatewayStandIn().start()

    @Before
    fun setUp() {
        UserWalletActions.load()
        FetchManager.getInstance().init(RuntimeEnvironment.getApplication())
        System.setProperty("cytavel.gateway.url", standIn.url)
        FetchProxy.config.authInfo.token = "token"
        // o1..o3 are bike and o4..o12 are taxi, so a tab for bike expects 3 rows.
        standIn.state["orders"] = (1..12).map { mapOf("orderId" to "o$it", "status" to "DONE", "bizType" to if (it <= 3) "bike" else "taxi") }
    }

    @After
    fun tearDown() {
        standIn.stop()
        FetchProxy.config.authInfo.token = null
    }

    /**
     * -1 tells "not attached yet" apart from an empty list with 0 rows.
     */
    private fun rows(root: View?) = (root?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter as? BaseQuickAdapter<*, *>)?.data?.size ?: -1

    @Test
    fun arrearsNoticeAndABusinessTabShowingItsOwnOrders() {
        // Maps type 5 to "bike", so the tab of type 5 below lists only the three bike orders.
        NewOrderListServiceManager.registerNewOrderType(5, "bike")
        standIn.state["orderPages"] = mapOf("tabs" to listOf(mapOf("type" to 5, "name" to "单车")), "helpUrl" to "https://m.app.example/help")
        // A negative payable amount is expected to show the arrears notice; the checked text holds
        // 12.5 without the minus sign.
        standIn.state["payableAmount"] = -12.5
        val activity = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        val notice = activity.findViewById<View>(R.id.userBalanceNoticeView)
        // Waits for both conditions together, so neither the notice assertions nor the tab count
        // below race their loads.
        waitUntil { notice.visibility == View.VISIBLE && activity.findViewById<TabLayout>(R.id.tabLayout).tabCount == 1 }
        assertTrue(activity.findViewById<TextView>(R.id.balanceDetailTv).text.contains("欠费12.5元"))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvHelp).visibility)
        // The config carries a helpUrl and no invoice entry: help is expected visible and invoice
        // hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvInvoice).visibility)
        assertEquals(1, activity.findViewById<TabLayout>(R.id.tabLayout).tabCount)
        // A lambda, so each poll looks the fragment up again; it may be added only after the
        // activity is built.
        val page = { activity.supportFragmentManager.fragments.filterIsInstance<NewOrderFragment>().firstOrNull()?.view }
        waitUntil { rows(page()) == 3 }
        assertEquals(3, rows(page()))

    }

    /** The user module's status pages (as the home tab registration puts them) ask for their status's orders. */
    @Test
    fun aStatusTabAsksForItsOrders() {
        // DBHelper is set up before the registration call, which needs the application context.
        DBHelper.init(RuntimeEnvironment.getApplication())
        UserHomeRegisterTabServiceImpl().registerPageTab(RuntimeEnvironment.getApplication())
        standIn.state["orderPages"] = mapOf("tabs" to listOf(mapOf("type" to OrderStatus.FINISH_ORDER.type, "name" to "已完成")))
        val activity = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        val page = { activity.supportFragmentManager.fragments.filterIsInstance<StatusOrderListFragment>().firstOrNull()?.view }
        // 10 of the 12 finished orders, the expected size of a first page.
        waitUntil { rows(page()) == 10 }
        assertEquals(10, rows(page()))
    }

    @Test
    fun legacyListPagesToTheEndAndAFailedFirstLoadShowsTheErrorState() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val activity = controller.get()
        val fragment = OrderListFragment()
        // commitNow attaches the fragment synchronously, so its view exists for the waits below.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        waitUntil { rows(fragment.view) == 10 }
        val refresh = fragment.view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        assertTrue(refresh.isEnableLoadMore)
        // Loads the next page: 10 + 2 = 12 rows, after which load-more is expected to be off.
        refresh.autoLoadMore()
        waitUntil { rows(fragment.view) == 12 }
        assertEquals(12, rows(fragment.view))
        assertTrue(!refresh.isEnableLoadMore)
        // coming back shows the first page again, and the next pages can be loaded once more
        controller.pause().resume()
        // After pause and resume, the list is back to the first 10 rows and load-more is on again.
        waitUntil { rows(fragment.view) == 10 }
        assertTrue(refresh.isEnableLoadMore)

        // A gateway started and stopped at once leaves a URL with nothing listening, so the next
        // fragment's first load fails.
        val gone = GatewayStandIn().start().also { it.stop() }
        System.setProperty("cytavel.gateway.url", gone.url)
        val second = OrderListFragment()
        // replace removes the first fragment, so only the failing one is on screen.
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, second).commitNow()
        val error = second.view!!.findViewById<View>(R.id.errorLayout)
        waitUntil { error.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, error.visibility)
    }
}
