/*
 * Loads PayChannelView against gateway-provided channel lists and checks which channel it selects.
 * setUp installs an AllPayConfig whose IBalanceInfo answers at once with standIn.state["balance"]
 * as text, so changing that entry between loads changes the balance the view compares. tearDown
 * resets HelloAllPay to a bare AllPayConfig so no balance source is left installed for later
 * tests.
 */
package com.cytavel.allpay

import android.app.Activity
import android.os.Looper
import com.cytavel.allpay.init.AllPayConfig
import com.cytavel.allpay.init.IBalanceInfo
import com.cytavel.allpay.init.IBalanceListener
import com.cytavel.allpay.paycomponent.listener.OnChannelLoadCallback
import com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean
import com.cytavel.allpay.paycomponent.model.entity.PayModel
import com.cytavel.allpay.paycomponent.model.entity.PayTypeData
import com.cytavel.allpay.view.PayChannelView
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
class PayChannelViewTest {
    private val standIn = GatewayStandIn().start()
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun setUp() {
        PaymentsActions.load()
        FetchManager.getInstance().init(RuntimeEnvironment.getApplication())
        System.setProperty("cytavel.gateway.url", standIn.url)
        FetchProxy.config.authInfo.token = "token"
        HelloAllPay.init(AllPayConfig().apply {
            balanceInfo = object : IBalanceInfo {
                // Answers on the caller's thread without a network call; a missing entry would
                // turn into the text "null".
                override fun getBalance(listener: IBalanceListener) = listener.onSuccess(standIn.state["balance"].toString())
            }
        })
    }

    @After
    fun tearDown() {
        standIn.stop()
        FetchProxy.config.authInfo.token = null
        HelloAllPay.init(AllPayConfig())
    }

    /**
     * Builds a fresh view, loads a ride order of amount 5, and pumps the main looper until either
     * callback fires or 10 s pass; the view is returned even after a failure or a timeout.
     */
    private fun load(): PayChannelView {
        var done = false
        val view = PayChannelView(activity)
        view.setOnChannelLoadListener(object : OnChannelLoadCallback {
            override fun onSuccess(data: PayTypeData?) {
                done = true
            }

            override fun onFail(code: Int, msg: String) {
                done = true
            }
        })
        view.load(PayModel().apply {
            businessType = "24"
            scene = "ride"
            amount = "5"
            orders = listOf(OrderInfoBean("5", "g1", "1", "24").apply { orderId = "o1" })
        })
        val end = System.currentTimeMillis() + 10000
        while (!done && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return view
    }

    @Test
    fun loadPicksTheFirstChannelThatCanPay() {
        // 003 is listed first, but a balance of 2 cannot cover 5 so 002 is chosen; at 9 the
        // balance covers it and 003 is picked without sign.
        standIn.state["channels"] = listOf("003", "002")
        standIn.state["balance"] = "2"
        assertEquals("002", load().getCurrentChannel()!!.channelCode)
        standIn.state["balance"] = "9"
        val channel = load().getCurrentChannel()!!
        assertEquals("003", channel.channelCode)
        assertEquals(false, channel.payWithSign)
    }

    @Test
    fun defaultOpenSignPaysWithTheAgreementChannel() {
        standIn.state["channels"] = listOf("002")
        // 002 supports an agreement under code 002S; with defaultOpenAgreement and no signState
        // the view switches to 002S and pays with sign.
        standIn.state["channelExtra"] = mapOf("002" to mapOf("supportAgreement" to true, "agreementChannelCode" to "002S"))
        standIn.state["listExtra"] = mapOf("defaultOpenAgreement" to true)
        val view = load()
        assertEquals("002S", view.getCurrentChannel()!!.channelCode)
        assertEquals(true, view.getCurrentChannel()!!.payWithSign)
        // Once signState is true the plain 002 code is kept.
        standIn.state["listExtra"] = mapOf("defaultOpenAgreement" to true, "signState" to true)
        assertEquals("002", load().getCurrentChannel()!!.channelCode)
    }

    @Test
    fun withoutABalanceSourceTheDefaultChannelsShow() {
        // With no balance source and an empty PayModel the current channel is already 001 when
        // load returns, with no waiting on the gateway.
        HelloAllPay.init(AllPayConfig())
        assertEquals("001", PayChannelView(activity).apply { load(PayModel()) }.getCurrentChannel()!!.channelCode)
    }
}
