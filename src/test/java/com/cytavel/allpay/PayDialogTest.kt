/*
 * Drives HelloAllPay.startPay through its cashier dialog: tests seed channels and balance, open
 * the dialog, click its pay or close controls and read the AggregateResultListener outcome from
 * results. open treats a dialog as the cashier only if it is newer than the one shown before the
 * call and holds the mRv RecyclerView, so loading dialogs shown on the way do not count. setUp
 * also clears PayHolderCenter's two in-progress flags, so each test starts with both false.
 */
package com.cytavel.allpay

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.allpay.paycomponent.PayHolderCenter
import com.cytavel.allpay.paycomponent.listener.AggregateResultListener
import com.cytavel.allpay.paycomponent.model.entity.AllPayCoreModel
import com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.PaymentsActions
import com.cytavel.gateway.FetchManager
import com.cytavel.majia.R
import com.cytavel.networking.http.core.FetchProxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PayDialogTest {
    private val standIn = GatewayStandIn().start()
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val results = ArrayList<String>()

    @Before
    fun setUp() {
        PaymentsActions.load()
        FetchManager.getInstance().init(RuntimeEnvironment.getApplication())
        System.setProperty("cytavel.gateway.url", standIn.url)
        FetchProxy.config.authInfo.token = "token"
        PayHolderCenter.getInstance().isCheckPayInProgress = false
        PayHolderCenter.getInstance().isCheckPayListInProgress = false
    }

    @After
    fun tearDown() {
        standIn.stop()
        FetchProxy.config.authInfo.token = null
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Returns the cashier when it is showing, or null when startPay ended with a result instead,
     * such as an empty channel list; the wait stops on whichever comes first.
     */
    private fun open(money: String = "5", balance: String = "8"): Dialog? {
        results.clear()
        val model = AllPayCoreModel().apply {
            businessType = "24"
            businessScene = "ride"
            payMoney = money
            this.balance = balance
            orderInfoBean = listOf(OrderInfoBean("5", "g1", "1", "24").apply { orderId = "o1" })
        }
        // Remembered so a dialog left over from an earlier open is not taken for the new one.
        val before = ShadowDialog.getLatestDialog()
        HelloAllPay.startPay(activity, model, object : AggregateResultListener {
            override fun onSuccess() {
                results.add("ok")
            }

            override fun onFail(code: Int, msg: String?) {
                results.add("$code $msg")
            }
        })
        waitFor { results.isNotEmpty() || ShadowDialog.getLatestDialog().let { it != before && it?.findViewById<RecyclerView>(R.id.mRv) != null } }
        return ShadowDialog.getLatestDialog()?.takeIf { it != before && it.isShowing && it.findViewById<RecyclerView>(R.id.mRv) != null }
    }

    @Test
    fun balanceChannelPaysFromTheDialog() {
        standIn.state["channels"] = listOf("003", "002")
        standIn.state["balance"] = "8"
        val dialog = open()!!
        // Both seeded channels appear as rows.
        assertEquals(2, dialog.findViewById<RecyclerView>(R.id.mRv).adapter!!.itemCount)
        dialog.findViewById<android.view.View>(R.id.pay_btn).performClick()
        waitFor { results.isNotEmpty() }
        assertEquals(listOf("ok"), results)
        // Paying 5 from a balance of 8 leaves the gateway's balance at 3.0.
        assertEquals("3.0", standIn.state["balance"])
    }

    @Test
    fun closingReportsCancelAndEmptyListReports1007() {
        // Closing the cashier reports -1003; one idle is enough for the listener to be called.
        open()!!.findViewById<android.view.View>(R.id.cancelView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("-1003 已取消支付"), results)
        // With no channels no cashier appears, so open returns null and the -1007 failure is the
        // only result.
        standIn.state["channels"] = emptyList<String>()
        open()
        assertEquals(listOf("-1007 当前没有可用的支付渠道"), results)
    }

    @Test
    fun cashierOpensAgainAfterASignedOutAnswer() {
        // Without a token the start ends signed out; the listener is null, so the test waits only
        // for the loading dialog to close.
        FetchProxy.config.authInfo.token = null
        HelloAllPay.startPay(activity, AllPayCoreModel().apply {
            businessType = "24"
            businessScene = "ride"
            payMoney = "5"
            orderInfoBean = listOf(OrderInfoBean("5", "g1", "1", "24"))
        }, null)
        val loading = ShadowDialog.getLatestDialog()
        waitFor { !loading.isShowing }
        // With the token back, a new startPay must still open the cashier, so the signed-out
        // attempt leaves nothing blocking the next start.
        FetchProxy.config.authInfo.token = "token"
        assertNotNull(open())
    }

    @Test
    fun shortBalanceIsNotPicked() {
        // A balance of 1 cannot cover payMoney 5, so 003 stays unchecked and 001 is checked in its
        // place.
        standIn.state["channels"] = listOf("003", "001")
        standIn.state["balance"] = "1"
        val dialog = open(balance = "1")!!
        val adapter = dialog.findViewById<RecyclerView>(R.id.mRv).adapter as com.cytavel.allpay.paycomponent.adapter.HelloPayTypeAdapter
        assertEquals(listOf(false, true), adapter.data.map { it.isCheck })
    }
}
