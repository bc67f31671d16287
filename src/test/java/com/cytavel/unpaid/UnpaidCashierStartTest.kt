/*
 * Opens the unpaid-orders cashier the way a caller does, using a SignedInGateway rule whose state
 * map supplies balance, channels and unpaid orders and records pay and list requests. open writes
 * the orders into that state and builds a matching UnPaidInfo. It then calls
 * UnpaidOrderActivity.start from a host activity and builds the started activity from its intent.
 * Tests then wait on gateway state or on views found by their text.
 */
package com.cytavel.unpaid

import android.app.Activity
import android.view.View
import com.cytavel.allpay.view.PayChannelView
import com.cytavel.atlas.application.CytaVelApplication
import com.cytavel.backend.PaymentsActions
import com.cytavel.backend.SignedInGateway
import com.cytavel.backend.findText
import com.cytavel.backend.waitUntil
import com.cytavel.majia.R
import com.cytavel.unpaid.model.entity.UnPaidInfo
import com.cytavel.unpaid.model.entity.UnpaidOrder
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The unpaid cashier as a caller opens it (UnpaidOrderActivity.start), with the pay library the start set up. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CytaVelApplication::class)
class UnpaidCashierStartTest {
    @get:Rule
    val gateway = SignedInGateway { PaymentsActions.load() }
    private val state get() = gateway.standIn.state

    /** The cashier opened on orders g1, g2, ... named and priced by [amounts] (an order without an amount has none). */
    private fun open(amounts: Map<String, String?> = mapOf("单车" to "5", "助力车" to "5")): UnpaidOrderActivity {
        // Orders get guids g1, g2 and so on in map order. A null amount stays null in the order
        // but counts as 0 in totalAmount, so the default 5 and 5 give 10.
        val orders = amounts.entries.mapIndexed { i, (name, amount) ->
            mapOf("guid" to "g${i + 1}", "amount" to amount, "businessType" to "1", "businessName" to name)
        }
        state["unpaidOrders"] = orders
        val info = UnPaidInfo().apply {
            this.orders = orders.map { o -> UnpaidOrder().apply { guid = o["guid"]; amount = o["amount"]; businessType = "1"; businessName = o["businessName"] } }
            totalAmount = amounts.values.sumOf { BigDecimal(it ?: "0") }.toPlainString()
            // This page id is what the pay request later carries as actionOrigin.
            frontPageId = "DefaulterCashier"
        }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        UnpaidOrderActivity.start(host, info)
        return Robolectric.buildActivity(UnpaidOrderActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    @Test
    fun theCashierShowsThePassedOrdersAndPaysBothThroughTheAggregateCashier() {
        state["balance"] = "12"
        state["channels"] = listOf("003")
        val page = open()
        assertNotNull(findText(page.window.decorView, "单车"))
        assertNotNull(findText(page.window.decorView, "助力车"))
        waitUntil { page.findViewById<PayChannelView>(R.id.payChannelView).getCurrentChannel()?.channelCode == "003" }
        page.findViewById<View>(R.id.rlPayContainer).performClick()
        waitUntil { (state["paidOrders"] as Set<*>?)?.size == 2 }
        @Suppress("UNCHECKED_CAST")
        assertEquals("DefaulterCashier", (state["lastPayRequest"] as Map<String, Any?>)["actionOrigin"])
        // Two orders of 5 paid from a balance of 12 leave 2.0, and both guids end up in
        // paidOrders.
        assertEquals("2.0", state["balance"])
    }

    @Test
    fun theChannelListComesFromTheGatewayWithItsNames() {
        state["channels"] = listOf("001", "003")
        val page = open()
        // Only the served channels are named on the page, so 微信支付 is absent.
        waitUntil { state["lastListRequest"] != null && findText(page.window.decorView, "余额支付") != null }
        assertNotNull(findText(page.window.decorView, "支付宝"))
        assertNull(findText(page.window.decorView, "微信支付"))
    }

    @Test
    fun aBalancePayWithoutAnAmountFailsAndLeavesTheOrderUnpaid() {
        state["balance"] = "12"
        state["channels"] = listOf("003")
        // With no amount, the pay request still reaches the gateway, but a toast appears, nothing
        // is paid and the balance stays 12.
        val page = open(mapOf("单车" to null))
        waitUntil { page.findViewById<PayChannelView>(R.id.payChannelView).getCurrentChannel()?.channelCode == "003" }
        page.findViewById<View>(R.id.rlPayContainer).performClick()
        waitUntil { ShadowToast.getLatestToast() != null }
        assertNotNull(state["lastPayRequest"])
        assertTrue((state["paidOrders"] as Set<*>?).isNullOrEmpty())
        assertEquals("12", state["balance"])
    }

    @Test
    fun eachOrderRowShowsItsNameLeftOfItsAmount() {
        val page = open(mapOf("打车" to "12.5", "单车" to "4"))
        // A non-zero width on ¥4 shows that layout has run, so the edges compared below are real.
        waitUntil { findText(page.window.decorView, "¥4")?.width ?: 0 > 0 }
        listOf("打车" to "¥12.5", "单车" to "¥4").forEach { (name, amount) ->
            val nameView = findText(page.window.decorView, name)!!
            val amountView = findText(page.window.decorView, amount)!!
            // Amounts show with ¥ and as given, 12.5 and 4, and each name's right edge must not
            // pass its amount's left edge.
            assertTrue("$name ends at ${nameView.right}, $amount starts at ${amountView.left}", nameView.width > 0 && nameView.right <= amountView.left)
        }
    }
}
