package com.cytavel.allpay

import android.app.Activity
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean
import com.cytavel.allpay.precashier.PreCashier
import com.cytavel.allpay.precashier.entity.PreCashierChannelDataResult
import com.cytavel.allpay.precashier.entity.PreCashierDialogRequest
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.PaymentsActions
import com.cytavel.gateway.FetchManager
import com.cytavel.networking.http.core.FetchProxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PreCashierTest {
    private val standIn = GatewayStandIn().start()
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val request = PreCashierDialogRequest().apply {
        businessType = "24"
        scene = "ride"
        amount = "5"
        orders = listOf(OrderInfoBean("5", "g1", "1", "24").apply { orderId = "o1" })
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
     * Polls for up to 10 seconds, idling the main looper every 10 ms so that results posted there
     * are delivered; on timeout it returns without failing and leaves the caller's assertion to
     * fail.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Turns the callback API into a return value; the result stays null if the callback gives null
     * or never fires within the wait.
     */
    private fun channels(): PreCashierChannelDataResult? {
        var result: PreCashierChannelDataResult? = null
        var done = false
        PreCashier.getPreCashierChannelData(activity, request) { result = it; done = true }
        waitFor { done }
        return result
    }

    @Test
    fun channelDataSkipsAShortBalanceAndFallsBackToDefaults() {
        standIn.state["channels"] = listOf("003", "002")
        standIn.state["balance"] = "2"
        assertEquals("002", channels()!!.selectedChannel!!.channelCode)
        @Suppress("UNCHECKED_CAST")
        val sent = standIn.state["lastListRequest"] as Map<String, Any?>
        assertEquals(listOf("PreCashier", "1.9.0", "o1"), listOf(sent["actionOrigin"], sent["currentSdkVersion"], sent["orderId"]))
        standIn.state["channels"] = emptyList<String>()
        assertNull(channels())
        // Without a token, the lookup is expected to give the default list: 001 unfolded and 002
        // folded, with 001 selected.
        FetchProxy.config.authInfo.token = null
        val defaults = channels()!!
        assertEquals(listOf("001" to false, "002" to true), defaults.payChannelData!!.channelList!!.map { it.channelCode to it.checkFold })
        assertEquals("001", defaults.selectedChannel!!.channelCode)
    }

    @Test
    fun dialogGivesThePickedChannelOrNull() {
        // The dialog lists 001 and 002, so clicking adapter position 1 must hand channel 002 to
        // the callback.
        standIn.state["channels"] = listOf("001", "002")
        val picked = ArrayList<PayTypeBean?>()
        PreCashier.showPreCashierDialog(activity, request) { picked.add(it) }
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val list = ShadowDialog.getLatestDialog().window!!.decorView.let { findList(it) }!!
        // The list is measured and laid out by hand, so that its view holders exist before
        // position 1 is looked up.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("002"), picked.map { it?.channelCode })
        PreCashier.showPreCashierDialog(activity, request) { picked.add(it) }
        // Waits until the second dialog shows, or the callback has already fired; dismissing it
        // without a pick must then add null.
        waitFor { picked.size > 1 || ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("002", null), picked.map { it?.channelCode })
    }

    /**
     * Searches the view tree depth first and returns the first RecyclerView it finds, or null when
     * there is none.
     */
    private fun findList(view: android.view.View): RecyclerView? = when (view) {
        is RecyclerView -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findList(view.getChildAt(it)) }
        else -> null
    }
}
