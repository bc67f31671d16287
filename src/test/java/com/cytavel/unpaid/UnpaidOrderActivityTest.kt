/*
 * Runs the unpaid-order payment screen under Robolectric against a local gateway at standIn.url,
 * whose state map the tests seed and read. setUp loads the payment actions, points FetchManager at
 * that url and sets a token. It also gives the payment SDK a balance source that reads the
 * gateway's "balance" entry, then seeds one unpaid order of amount 5. loadedOrders fetches the
 * orders through UnpaidRepo and starts the screen from a plain host activity; each test then
 * builds UnpaidOrderActivity itself, because Robolectric only records started intents. tearDown
 * stops the gateway and resets the token, the SDK config and the cached orders, so nothing carries
 * into the next test.
 */
package com.cytavel.unpaid

import android.app.Activity
import android.os.Looper
import android.view.View
import com.cytavel.allpay.HelloAllPay
import com.cytavel.allpay.init.AllPayConfig
import com.cytavel.allpay.init.IBalanceInfo
import com.cytavel.allpay.init.IBalanceListener
import com.cytavel.allpay.view.PayChannelView
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.PaymentsActions
import com.cytavel.gateway.FetchManager
import com.cytavel.majia.R
import com.cytavel.networking.http.core.FetchProxy
import com.cytavel.unpaid.model.entity.UnPaidInfo
import com.cytavel.unpaid.payresult.UnpaidPayResultManager
import com.cytavel.unpaid.repo.UnpaidRepo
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UnpaidOrderActivityTest {
    /**
     * JUnit 4 creates a new instance for each test method, so each test gets a freshly started
     * gateway with an empty state map.
     */
    private val standIn = GatewayStandIn().start()

    @Before
    fun setUp() {
        PaymentsActions.load()
        FetchManager.getInstance().init(RuntimeEnvironment.getApplication())
        System.setProperty("cytavel.gateway.url", standIn.url)
        FetchProxy.config.authInfo.token = "token"
        HelloAllPay.init(AllPayConfig().apply {
            balanceInfo = object : IBalanceInfo {
                // The balance is read at every getBalance call, not here, so a value a test sets
                // later (such as "8") is what the cashier sees; an unset entry reaches the
                // listener as the string "null".
                override fun getBalance(listener: IBalanceListener) = listener.onSuccess(standIn.state["balance"].toString())
            }
        })
        // Amounts are strings, and this single order with amount "5" is why the first test expects
        // totalAmount "5".
        standIn.state["unpaidOrders"] = listOf(
            mapOf("guid" to "g1", "orderId" to "o1", "amount" to "5", "businessType" to "1", "scene" to "2"))
    }

    @After
    fun tearDown() {
        standIn.stop()
        FetchProxy.config.authInfo.token = null
        // An empty config drops the balance source, which captured this test's gateway.
        HelloAllPay.init(AllPayConfig())
        // UnpaidRepo keeps the loaded order info between tests; the payment test also uses its
        // becoming null as the sign that payment finished.
        UnpaidRepo.clearOrderInfo()
    }

    /**
     * Polls every 10 ms for up to 10 s, idling the main looper each time so callbacks posted there
     * can run. On timeout it returns without failing, so the assertion that follows reports the
     * problem.
     */
    private fun waitFor(until: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!until() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun loadedOrders(): UnPaidInfo {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        var info: UnPaidInfo? = null
        // Only the success callback stores a result; a failed load leaves info null until the wait
        // runs out, and the info!! below then throws.
        UnpaidRepo.loadOrderInfo(host, 0, null, null, { info = it }, { _, _ -> })
        waitFor { info != null }
        UnpaidOrderActivity.start(host, info!!)
        // start only records the intent on the host's shadow, so the check is on the intent's
        // target class.
        assertEquals(UnpaidOrderActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        return info!!
    }

    @Test
    fun unpaidOrdersArePaidThroughTheAggregateCashier() {
        standIn.state["balance"] = "8"
        standIn.state["channels"] = listOf("003")
        assertEquals("5", loadedOrders().totalAmount)
        val page = Robolectric.buildActivity(UnpaidOrderActivity::class.java).setup().get()
        val channels = page.findViewById<PayChannelView>(R.id.payChannelView)
        // Paying before the gateway's channel list has been applied would pay through no selected
        // channel, so the test waits for "003" to be current.
        waitFor { channels.getCurrentChannel()?.channelCode == "003" }

        page.findViewById<View>(R.id.rlPayContainer).performClick()
        // Clearing of the repo's order info is what signals that payment went through.
        waitFor { UnpaidRepo.getOrderInfo() == null }
        // The paid page closes 500 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(page.isFinishing)
        @Suppress("UNCHECKED_CAST")
        val request = standIn.state["lastPayRequest"] as Map<String, Any?>
        assertEquals("DefaulterCashier", request["actionOrigin"])
        // The balance of 8 minus the order's 5 leaves "3.0" recorded by the gateway.
        assertEquals("3.0", standIn.state["balance"])
    }

    @Test
    fun closingTheCashierReportsACancel() {
        loadedOrders()
        val results = ArrayList<String>()
        // The listener is set before the page exists, and the close click reports synchronously,
        // so no wait is needed before the assertion.
        UnpaidPayResultManager.getInstance().setResultListener { code, msg -> results.add("$code $msg") }
        val page = Robolectric.buildActivity(UnpaidOrderActivity::class.java).setup().get()
        page.findViewById<View>(R.id.ivClose).performClick()
        assertEquals(listOf("-1001 已取消支付"), results)
        assertTrue(page.isFinishing)
    }
}
