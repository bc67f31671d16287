/*
 * Exercises the pay-channel pieces below the UI: PayChannelAgent pulling a list from the gateway,
 * PayTypeListRequestHelper building list requests, PayTypeBean's balance check, the result-page
 * switch query and FreezeBridge. The file-level Suppress lets the tests reach internal members of
 * the library. Asynchronous cases share the results list, and waitForResult ends as soon as any
 * entry appears, so each case clears or expects an empty list first. setUp points the gateway URL
 * at the started server and sets a token, which tearDown clears.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.cytavel.allpay

import android.app.Activity
import android.content.pm.PackageInfo
import android.os.Looper
import com.alipay.sdk.app.PayTask
import com.cytavel.allpay.freeze.FreezeBridge
import com.cytavel.allpay.freeze.FreezeModel
import com.cytavel.allpay.paycomponent.PayTypeListRequestHelper
import com.cytavel.allpay.paycomponent.agent.IPayChannelListener
import com.cytavel.allpay.paycomponent.agent.PayChannelAgent
import com.cytavel.allpay.paycomponent.listener.AggregateResultListener
import com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeData
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.PaymentsActions
import com.cytavel.gateway.FetchManager
import com.cytavel.networking.http.core.FetchProxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PayChannelListTest {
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

    /**
     * Waits up to 10 s, running main-looper tasks already due between 10 ms sleeps; idle does not
     * move the clock, so delayed tasks stay queued.
     */
    private fun waitForResult() {
        val end = System.currentTimeMillis() + 10000
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * orderId is "o-" plus the guid so assertions can tell the id from the guid; the other
     * constructor arguments are equal for every order.
     */
    private fun order(guid: String) = OrderInfoBean("1", guid, "1", "24").apply { orderId = "o-$guid" }

    @Test
    fun agentPullsTheChannelList() {
        // The gateway returns these two codes and the listener joins them in list order, giving
        // "001, 007".
        standIn.state["channels"] = listOf("001", "007")
        PayChannelAgent.pullTypeChannel(activity, "24", "s", "330100", "330106", "", "", listOf(order("g1")), object : IPayChannelListener {
            override fun pullChannelSuccess(data: PayTypeData) {
                results.add(data.channelList!!.joinToString { it.channelCode!! })
            }

            override fun pullChannelFail(errorCode: Int, errorMsg: String?) {
                results.add("$errorCode")
            }

            override fun notLoginOrTokenInvalid() {
                results.add("signed out")
            }
        })
        waitForResult()
        assertEquals(listOf("001, 007"), results)
    }

    @Test
    fun requestNamesOneOrderByGuidAndIdSeveralByVoucherNos() {
        // With one order the request names it by waitPayGuid and orderId and leaves voucherNos
        // null; the JSON string is parsed into extraInfos, and the Alipay flag is "0" while no
        // Alipay package is installed.
        val one = PayTypeListRequestHelper.getRequestByOldStandardCashier(activity, "24", "", "", "s", listOf(order("g1")), "{\"k\":\"v\"}")
        assertEquals("g1", one.waitPayGuid)
        assertEquals("o-g1", one.orderId)
        assertNull(one.voucherNos)
        assertEquals("1.9.0", one.currentSdkVersion)
        assertEquals(mapOf("k" to "v"), one.extraInfos)
        assertEquals("0", one.alipayInstallFlag)

        // Two orders go into voucherNos by guid in their given order, and the single-order fields
        // stay null.
        val several = PayTypeListRequestHelper.getRequestByPayChannelView(activity, "24", "s", listOf(order("g1"), order("g2")))
        assertEquals(listOf("g1", "g2"), several.voucherNos)
        assertNull(several.waitPayGuid)
        assertNull(several.orderId)

        // The agent keeps the given waitPayGuid beside voucherNos, sets the Alipay flag only when asked.
        val agent = PayTypeListRequestHelper.getRequestByAgent(null, "24", "a", "c", "s", listOf(order("g1"), order("g2")), "w", "o")
        assertEquals("w", agent.waitPayGuid)
        assertNull(agent.alipayInstallFlag)
        // Once this package is in the shadow package manager, a request built with checkAliInstall
        // true reports the flag as "1"; the named arguments leave the other parameters at their
        // defaults.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.eg.android.AlipayGphone" })
        assertEquals("1", PayTypeListRequestHelper.getRequestByAgent(activity, payList = listOf(order("g1")), checkAliInstall = true).alipayInstallFlag)
    }

    @Test
    fun balanceIsEnoughOnlyWhenItCoversTheAmount() {
        // Holding 5.00, an amount of 5 is covered but 5.01 is not; text that is not a number
        // counts as not enough, and a null balance fails even 0.01.
        val balance = PayTypeBean().apply { channelCode = "003"; accountBalance = "5.00" }
        assertTrue(balance.isBalanceEnough("5"))
        assertFalse(balance.isBalanceEnough("5.01"))
        assertFalse(balance.isBalanceEnough("abc"))
        assertFalse(PayTypeBean().apply { channelCode = "1601"; accountBalance = null }.isBalanceEnough("0.01"))
        // The gateway's own answer wins over the comparison.
        assertTrue(PayTypeBean().apply { channelCode = "020"; accountBalance = "0"; balanceEnough = true }.isBalanceEnough("9"))
        // Other channels are never short of funds.
        assertTrue(PayTypeBean().apply { channelCode = "001"; accountBalance = "0" }.isBalanceEnough("9"))
    }

    @Test
    fun resultPageSwitchNeedsTradeNumbersAndASignedInUser() {
        // Each query clears results first, so every assertion sees only its own outcome.
        val helper = com.cytavel.allpay.paycomponent.dialog.CheckPayResultPageSwitchHelper(activity)
        fun query(vararg nos: String) {
            results.clear()
            helper.queryPayResultSwitch(arrayListOf(*nos), { results.add("ok") }, { code, msg -> results.add("$code $msg") })
            waitForResult()
        }
        query("t1")
        assertEquals(listOf("ok"), results)
        // An empty trade-number list fails with -9999 and an empty message.
        query()
        assertEquals(listOf("-9999 "), results)
        // With the token cleared the same query fails with -1002.
        FetchProxy.config.authInfo.token = null
        query("t1")
        assertEquals(listOf("-1002 用户未登录"), results)
    }

    /**
     * Runs one freeze on the given channel with voucher f1 and amount 99, then waits for the
     * listener's outcome.
     */
    private fun freeze(channel: String) {
        results.clear()
        FreezeBridge(FreezeModel().apply { channelCode = channel; freezeOrderVoucherNo = "f1"; freezeAmount = "99" }, object : AggregateResultListener {
            override fun onSuccess() {
                results.add("ok")
            }

            override fun onFail(code: Int, msg: String?) {
                results.add("$code $msg")
            }
        }).startFreeze(activity)
        waitForResult()
    }

    @Test
    fun freezeGoesToAlipayOnlyForChannel106() {
        // PayTask.nextResultStatus sets the status the next Alipay payment returns; with 9000 the
        // freeze reports ok.
        PayTask.nextResultStatus = "9000"
        freeze("106")
        assertEquals(listOf("ok"), results)
        // The order string handed to Alipay is built from the voucher and amount as
        // freeze=f1&amount=99.
        assertEquals("freeze=f1&amount=99", PayTask.lastOrderInfo)
        // Any channel other than 106 is refused with -1001.
        freeze("107")
        assertEquals(listOf("-1001 不支持的渠道"), results)
    }
}
