/*
 * Checks how pay modules confirm an order by polling the gateway: a bare BasePayModule using
 * payNormal, the DCEP module that first reads the status passed in with the pre-order, and the UMS
 * PP module without its platform. The gateway counts order checks in orderChecks and treats a guid
 * found in paidOrders as paid, so tests turn order g1 from unpaid to paid by adding it there.
 * Waits advance the main looper 500 ms per step so delayed retries become due, within a 15 s
 * real-time limit.
 */
package com.cytavel.allpay

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import com.cytavel.allpay.agentpay.base.BasePayModule
import com.cytavel.allpay.agentpay.common.HbCommonDCEPPayModule
import com.cytavel.allpay.agentpay.listener.IAllPayListener
import com.cytavel.allpay.agentpay.payumspp.HBUMSPPPayModule
import com.cytavel.allpay.paycomponent.model.entity.ComponentData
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PayModuleTest {
    private val standIn = GatewayStandIn().start()
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val results = ArrayList<String>()
    private val listener = object : IAllPayListener {
        override fun onSuccess(message: String) {
            results.add("ok")
        }

        override fun onFailed(code: Int, message: String) {
            results.add("$code $message")
        }
    }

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

    /**
     * Resets the check counter, then runs a BasePayModule whose startPay only calls payNormal for
     * CCB_PAY; componentData and payListener must be set before startPay.
     */
    private fun poll(): List<String> {
        results.clear()
        standIn.state["orderChecks"] = 0
        val module = object : BasePayModule(activity) {
            override fun startPay(bundle: Bundle?) = payNormal(null, "CCB_PAY", "查询中")
        }
        module.componentData = ComponentData().apply { orders = listOf(OrderInfoBean("1", "g1", "1", "24")) }
        module.payListener = listener
        module.startPay(null)
        val end = System.currentTimeMillis() + 15000
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        }
        return results
    }

    @Test
    fun orderIsPolledThreeTimesThenFails() {
        // An unpaid order is checked 3 times and then fails with -1001; once g1 is paid the first
        // check succeeds, so the count is 1.
        assertEquals(listOf("-1001 支付结果确认中，如已支付请勿重试"), poll())
        assertEquals(3, standIn.state["orderChecks"])
        @Suppress("UNCHECKED_CAST")
        (standIn.state.getOrPut("paidOrders") { HashSet<String>() } as MutableSet<String>).add("g1")
        assertEquals(listOf("ok"), poll())
        assertEquals(1, standIn.state["orderChecks"])
    }

    @Test
    fun dcepUsesTheGatewayStatusThenPollsTheOrder() {
        // Passes a ComponentData as the preOrderInfo extra: SUCCESS reports ok, and "fail" fails
        // with -1001 using payFailMsg when given, otherwise a default message.
        fun dcep(status: String, failMsg: String? = null): List<String> {
            results.clear()
            HbCommonDCEPPayModule(activity).apply { payListener = listener }.startPay(Bundle().apply {
                putSerializable("preOrderInfo", ComponentData().apply {
                    this.status = status
                    payFailMsg = failMsg
                    orders = listOf(OrderInfoBean("1", "g1", "1", "24"))
                })
            })
            val end = System.currentTimeMillis() + 15000
            while (results.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            }
            return results
        }
        assertEquals(listOf("ok"), dcep("SUCCESS"))
        assertEquals(listOf("-1001 余额不足"), dcep("fail", "余额不足"))
        assertEquals(listOf("-1001 支付失败，请稍后再试"), dcep("fail"))
        @Suppress("UNCHECKED_CAST")
        (standIn.state.getOrPut("paidOrders") { HashSet<String>() } as MutableSet<String>).add("g1")
        // A paying status falls through to order polling, which succeeds now that g1 is paid.
        assertEquals(listOf("ok"), dcep("paying"))
    }

    @Test
    fun umsppWithoutItsPlatformFails() {
        // Both calls fail with -1001 before returning, first with no preOrderInfo and then with a
        // UMS_PP_PAY_ALI_MINI_PROGRAM channel, so no looper idling is needed.
        val module = HBUMSPPPayModule(activity).apply { payListener = listener }
        module.startPay(Bundle())
        module.payListener = listener
        module.startPay(Bundle().apply { putSerializable("preOrderInfo", ComponentData().apply { channel = "UMS_PP_PAY_ALI_MINI_PROGRAM"; extra = "{}" }) })
        assertEquals(listOf("-1001 支付失败", "-1001 支付失败"), results)
    }
}
