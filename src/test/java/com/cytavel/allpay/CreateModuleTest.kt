/*
 * Checks which module createModule returns for each channel string and the pay outcome each one
 * reaches from a ComponentData bundle. setUp loads the payment actions, points FetchManager at
 * GatewayStandIn and sets a token, and tearDown clears the token again. pay() builds one order g1,
 * starts the module with the data under preOrderInfo, and pumps the looper for up to 15 s until
 * the listener reports.
 */
package com.cytavel.allpay

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import com.alipay.sdk.app.PayTask
import com.boc.epay.BocEpaySdkMain
import com.cytavel.allpay.agentpay.HBAllPayModuleFactoryKt
import com.cytavel.allpay.agentpay.balance.HBBalancePayModule
import com.cytavel.allpay.agentpay.common.HBCommonPayModule
import com.cytavel.allpay.agentpay.listener.IAllPayListener
import com.cytavel.allpay.agentpay.payali.HBAliIPayModule
import com.cytavel.allpay.paycomponent.model.entity.ComponentData
import com.cytavel.allpay.paycomponent.model.entity.CredentialData
import com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.PaymentsActions
import com.cytavel.gateway.FetchManager
import com.cytavel.networking.http.core.FetchProxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
class CreateModuleTest {
    private val standIn = GatewayStandIn().start()
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val results = ArrayList<String>()

    @Before
    fun setUp() {
        PaymentsActions.load()
        FetchManager.getInstance().init(RuntimeEnvironment.getApplication())
        System.setProperty("cytavel.gateway.url", standIn.url)
        // The token lives on the shared FetchProxy config, which is why tearDown resets it to
        // null.
        FetchProxy.config.authInfo.token = "token"
    }

    @After
    fun tearDown() {
        standIn.stop()
        FetchProxy.config.authInfo.token = null
    }

    private fun pay(channel: String, status: String? = null, failMsg: String? = null): List<String> {
        results.clear()
        val data = ComponentData().apply {
            this.channel = channel
            this.status = status
            payFailMsg = failMsg
            credential = CredentialData().apply { params = "order" }
            // g1 is the order the paidOrders state marks as paid.
            orders = listOf(OrderInfoBean("5", "g1", "1", "24").apply { orderId = "o1" })
        }
        HBAllPayModuleFactoryKt.createModule(activity, channel)!!.apply {
            payListener = object : IAllPayListener {
                override fun onSuccess(message: String) {
                    results.add("ok")
                }

                override fun onFailed(code: Int, message: String) {
                    results.add("$code $message")
                }
            }
        }.startPay(Bundle().apply { putSerializable("preOrderInfo", data) })
        // Each round idles the looper for 500 ms of clock time, so delayed steps such as order
        // polling can come due.
        val end = System.currentTimeMillis() + 15000
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        }
        return results
    }

    @Test
    fun channelsGetTheirModules() {
        // "001", "003" and "004" map to their modules, and a null channel gives null.
        assertTrue(HBAllPayModuleFactoryKt.createModule(activity, "001") is HBAliIPayModule)
        assertTrue(HBAllPayModuleFactoryKt.createModule(activity, "003") is HBBalancePayModule)
        assertTrue(HBAllPayModuleFactoryKt.createModule(activity, "004") is HBCommonPayModule)
        assertNull(HBAllPayModuleFactoryKt.createModule(activity, null))
        // PayTask answers 9000, so the "001" pay ends in ok.
        PayTask.nextResultStatus = "9000"
        assertEquals(listOf("ok"), pay("001"))
    }

    @Test
    fun balanceEndsOnTheGatewayStatusOrPollsTheOrder() {
        // SUCCESS ends at once, and "fail" ends with -1001 and payFailMsg as the message. "paying"
        // asks the gateway about the order, which ends in ok once g1 is in paidOrders.
        assertEquals(listOf("ok"), pay("003", "SUCCESS"))
        assertEquals(listOf("-1001 余额不足"), pay("003", "fail", "余额不足"))
        (standIn.state.getOrPut("paidOrders") { HashSet<String>() } as MutableSet<String>).add("g1")
        assertEquals(listOf("ok"), pay("003", "paying"))
    }

    @Test
    fun bankUnknownResultIsAskedOfTheGateway() {
        // An empty bank SDK result is checked with the gateway, and with g1 unpaid it ends in
        // -1001.
        BocEpaySdkMain.nextResult = ""
        assertEquals(listOf("-1001 支付结果确认中，如已支付请勿重试"), pay("006"))
    }
}
