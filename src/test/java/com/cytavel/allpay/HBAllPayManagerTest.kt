/*
 * Runs HBAllPayManager end to end against GatewayStandIn. data() builds AggregateData for one
 * channel with order g1. pay() sets the data, the extension and a result listener before startPay,
 * then pumps the looper until its stop condition holds or 10 s pass. The tests read gateway state,
 * such as balance and lastPayRequest, to check what the manager sent and how the gateway's answer
 * turned into onSuccess or onFail.
 */
package com.cytavel.allpay

import android.app.Activity
import android.os.Looper
import com.boc.epay.BocEpaySdkMain
import com.cytavel.allpay.paycomponent.listener.AggregateResultListener
import com.cytavel.allpay.paycomponent.model.entity.AggregateData
import com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.PaymentsActions
import com.cytavel.gateway.FetchManager
import com.cytavel.networking.http.core.FetchProxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HBAllPayManagerTest {
    private val standIn = GatewayStandIn().start()
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val results = ArrayList<String>()

    @Before
    fun setUp() {
        PaymentsActions.load()
        FetchManager.getInstance().init(RuntimeEnvironment.getApplication())
        System.setProperty("cytavel.gateway.url", standIn.url)
        FetchProxy.config.authInfo.token = "token"
    }

    @After
    fun tearDown() {
        standIn.stop()
        FetchProxy.config.authInfo.token = null
    }

    private fun data(channel: String, amount: Double = 5.0, origin: String? = null) = AggregateData().apply {
        this.channel = channel
        this.amount = amount
        actionOrigin = origin
        ordersData = listOf(OrderInfoBean("5", "g1", "1", "24").apply { orderId = "o1" })
    }

    /**
     * until defaults to the first result; tests that only check the request stop once
     * lastPayRequest is recorded.
     */
    private fun pay(data: AggregateData, ext: HashMap<String, Any>? = null, until: () -> Boolean = { results.isNotEmpty() }): List<String> {
        results.clear()
        HBAllPayManager(activity).apply {
            setAggregateData(data)
            setParamsExt(ext)
            setAggregateResultListener(object : AggregateResultListener {
                override fun onSuccess() {
                    results.add("ok")
                }

                override fun onFail(code: Int, msg: String?) {
                    results.add("$code $msg")
                }
            })
        }.startPay()
        val end = System.currentTimeMillis() + 10000
        while (!until() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return results
    }

    @Suppress("UNCHECKED_CAST")
    private fun lastRequest() = standIn.state["lastPayRequest"] as Map<String, Any?>

    @Test
    fun balancePayFinishesFromTheGatewayStatus() {
        // Balance 8 minus amount 5.0 leaves 3.0, so the second 5.0 payment exceeds the balance and
        // fails with -1001.
        standIn.state["balance"] = "8"
        assertEquals(listOf("ok"), pay(data("003")))
        assertEquals("3.0", standIn.state["balance"])
        assertEquals(listOf("-1001 支付失败"), pay(data("003")))
    }

    @Test
    fun requestCarriesOriginAndBestPayExtension() {
        // Channel 008 without an origin is sent as StandardCashier, and its extension merges the
        // passed platform with institutionType and tradeType.
        pay(data("008"), hashMapOf("platform" to "mine")) { standIn.state["lastPayRequest"] != null }
        assertEquals("StandardCashier", lastRequest()["actionOrigin"])
        assertEquals(mapOf("institutionType" to "MERCHANT", "platform" to "mine", "tradeType" to "acquiring"), lastRequest()["extension"])
        // Removed so that the next pay waits for a fresh request.
        standIn.state.remove("lastPayRequest")
        // Channel 002 with an explicit origin keeps that origin and sends an empty extension.
        pay(data("002", origin = "DefaulterCashier")) { standIn.state["lastPayRequest"] != null }
        assertEquals("DefaulterCashier", lastRequest()["actionOrigin"])
        assertEquals(emptyMap<String, Any>(), lastRequest()["extension"])
    }

    @Test
    fun moduleAndPlatformFailuresBecome1999() {
        // A failure from the Alipay module (001) and one from channel 004 both reach the listener
        // as -1999.
        assertEquals(listOf("-1999 已取消支付"), pay(data("001")))
        assertEquals(listOf("-1999 支付失败,请更换其他支付渠道！"), pay(data("004")))
    }

    @Test
    fun bocUnknownResultIsCheckedAgainWithTheGateway() {
        BocEpaySdkMain.nextResult = ""
        // The first unknown result is checked while g1 is unpaid and stays -1001; once g1 is
        // marked paid, the same unknown result ends in ok.
        assertEquals(listOf("-1001 支付结果确认中，如已支付请勿重试"), pay(data("006")))
        (standIn.state.getOrPut("paidOrders") { HashSet<String>() } as MutableSet<String>).add("g1")
        BocEpaySdkMain.nextResult = ""
        assertEquals(listOf("ok"), pay(data("006")))
    }

    @Test
    fun signedOutUserGets1002() {
        // With the token cleared, the pay fails with -1002.
        FetchProxy.config.authInfo.token = null
        assertEquals(listOf("-1002 用户未登录"), pay(data("003")))
    }
}
