/*
 * Tests the bank payment platforms that HelloThirdPartyPay looks up by service type. Static fields
 * on the bank SDK classes, such as nextOrderStatus, nextSuccess and nextCode, set the next answer,
 * and fields such as lastParams and lastRequest record the last call. pay clears results, sets a
 * channel listener that appends raw channel data, starts the platform with string extras and
 * returns results, which is filled in when the platform or a page it started answers. openStarted
 * builds the activity the platform launched from the recorded intent. The last two tests cover the
 * result pages and pay-status receivers that broadcast through LocalBroadcastManager.
 */
package com.cytavel.thirdpartypay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import cmbapi.CMBApiFactory
import com.boc.epay.BocEpaySdkMain
import com.ccb.ccbnetpay.platform.CcbPayPlatform
import android.os.Looper
import android.webkit.WebView
import android.widget.RelativeLayout
import com.cytavel.abcpay.ABCPayResultActivity
import com.cytavel.ccbpay.web.CCBWebActivity
import com.cytavel.majia.R
import com.cytavel.cmbpay.HbCmbPayActivity
import com.cytavel.cuqppay.CMQPPayActivity
import com.cytavel.bocpay.BOCPayResultActivity
import com.cytavel.bocpay.receiver.BOCPayStatusReceiver
import com.cytavel.evehicle.receiver.PayStatusReceiver
import com.cytavel.paycommon.init.InitPlatformConfigHolder
import com.cytavel.spdbpay.SPDBPayResultActivity
import com.cytavel.spdbpay.receiver.SPDBPayStatusReceiver
import com.cytavel.thirdpartypay.listener.PayListener
import com.example.caller.BankABCCaller
import com.unionpay.UPPayAssistEx
import com.unionpay.UPPayResultActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BankPlatformsTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * results is cleared on each pay, but channel never is, so channel collects the data from
     * every pay in a test in order.
     */
    private val results = ArrayList<String>()
    private val channel = ArrayList<String>()

    private fun pay(type: String, vararg extras: Pair<String, String>): List<String> {
        results.clear()
        val platform = HelloThirdPartyPay.getPlatform(activity, type)!!
        platform.setChannelResultListener(object : com.cytavel.thirdpartypay.listener.PayChannelResultListener {
            override fun onResult(data: String) {
                channel.add(data)
            }
        })
        val bundle = Bundle().apply { extras.forEach { putString(it.first, it.second) } }
        platform.startPay(activity, bundle, object : PayListener<String> {
            override fun onSuccess(data: String) {
                results.add("ok")
            }

            override fun onFailed(errorCode: Int, errorMessage: String) {
                results.add("$errorCode $errorMessage")
            }
        })
        return results
    }

    /** Opens the activity the platform started, as Android would. */
    private fun <T : Activity> openStarted(cls: Class<T>): T {
        val started = shadowOf(activity).nextStartedActivity
        // Fails if another activity was started; the same intent is then used to build it, so its
        // extras reach the page's onCreate.
        assertEquals(cls.name, started.component!!.className)
        return Robolectric.buildActivity(cls, started).setup().get()
    }

    @Test
    fun platformsAreFoundByTheirServiceName() {
        assertEquals("BOCPayPlatform", HelloThirdPartyPay.getPlatform(activity, "BOC_PAY")!!.javaClass.simpleName)
        assertNull(HelloThirdPartyPay.getPlatform(activity, "NO_PAY"))
    }

    @Test
    fun bocOrderStatusMapsToResults() {
        // With no status set, BOC reports cancellation -1003; status 1 succeeds and 5 fails with
        // -1001. Across the three pays the channel listener gets 2, SUCCESS and 5.
        assertEquals(listOf("-1003 已取消支付"), pay("BOC_PAY", "preOrderInfo" to "o"))
        BocEpaySdkMain.nextOrderStatus = "1"
        assertEquals(listOf("ok"), pay("BOC_PAY", "preOrderInfo" to "o"))
        BocEpaySdkMain.nextOrderStatus = "5"
        assertEquals(listOf("-1001 中国银行支付失败"), pay("BOC_PAY", "preOrderInfo" to "o"))
        assertEquals(listOf("2", "SUCCESS", "5"), channel)
    }

    @Test
    fun ccbAppPayEncodesProinfoAndReadsSuccessFlag() {
        // The space in the PROINFO value is form-encoded to '+' in the parameters handed to the
        // CCB SDK, and the other pairs pass unchanged. Without a true success flag the pay fails
        // with -1001; once the flag is set, it succeeds, and the channel gets -1 and then SUCCESS.
        assertEquals(listOf("-1001 支付失败,请更换其他支付渠道！"), pay("CCB_PAY", "preOrderInfo" to "A=1&PROINFO=a b&REFERER=x"))
        assertEquals("A=1&PROINFO=a+b&REFERER=x", CcbPayPlatform.lastParams)
        CcbPayPlatform.nextSuccess = "true"
        assertEquals(listOf("ok"), pay("CCB_PAY", "preOrderInfo" to "A=1"))
        assertEquals(listOf("-1", "SUCCESS"), channel)
    }

    @Test
    fun ccbDigitalRmbPageEndsAtPayConfirmForARecheck() {
        // With from set to CCB_RMB_PAY, the order info is treated as a page URL and loaded in
        // CCBWebActivity's WebView.
        pay("CCB_PAY", "from" to "CCB_RMB_PAY", "preOrderInfo" to "https://bank.example/cashier")
        val page = openStarted(CCBWebActivity::class.java)
        val web = page.findViewById<RelativeLayout>(R.id.webLayout)!!.getChildAt(0) as WebView
        assertEquals("https://bank.example/cashier", shadowOf(web).lastLoadedUrl)
        // A page start on the payConfirm URL ends the flow as cancelled with -110; the looper is
        // idled so any posted work runs before the check.
        shadowOf(web).webViewClient.onPageStarted(web, "https://bank.example/app/payConfirm?x=1", null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("-110 已取消支付"), results)
    }

    @Test
    fun abcAnswerComesBackThroughResultActivity() {
        // The first pay has no status set, so it ends as a failure; pay then clears results, so
        // after nextStatus becomes 0000 only the second pay's ok remains.
        pay("ABC_PAY", "preOrderInfo" to "o")
        openStarted(ABCPayResultActivity::class.java)
        BankABCCaller.nextStatus = "0000"
        pay("ABC_PAY", "preOrderInfo" to "o")
        openStarted(ABCPayResultActivity::class.java)
        assertEquals(listOf("ok"), results)
    }

    @Test
    fun abcUnpaidIsAFailure() {
        pay("ABC_PAY", "preOrderInfo" to "o")
        openStarted(ABCPayResultActivity::class.java)
        assertEquals(listOf("-1001 支付失败"), results)
    }

    @Test
    fun cmbPageSendsRequestAndReportsBankCode() {
        // The order info is parsed as JSON, and payParams is what the CMB request carries in its a
        // field. Code 0 is reported as ok, the pay with only payParams as -1 未支付, and text that is
        // not JSON as -1 with an empty message. Each code also goes to the channel listener.
        pay("CMB_PAY", "preOrderInfo" to "{\"payParams\":\"pp\",\"appJumpUrl\":\"app\",\"h5JumpUrl\":\"h5\",\"method\":\"m\"}")
        CMBApiFactory.nextCode = 0
        openStarted(HbCmbPayActivity::class.java)
        assertEquals("pp", CMBApiFactory.lastRequest!!.a)
        assertEquals(listOf("ok"), results)
        pay("CMB_PAY", "preOrderInfo" to "{\"payParams\":\"pp\"}")
        openStarted(HbCmbPayActivity::class.java)
        assertEquals(listOf("-1 未支付"), results)
        pay("CMB_PAY", "preOrderInfo" to "not json")
        openStarted(HbCmbPayActivity::class.java)
        assertEquals(listOf("-1 "), results)
        assertEquals(listOf("0", "-1", "-1"), channel)
    }

    @Test
    fun unionPayWithoutItsAppAnswersUnpaid() {
        // The page passes tn to UPPayAssistEx. The answer from UPPayResultActivity is handed back
        // to the page through receiveResult, and the page then reports -1001 to both listeners and
        // finishes.
        pay("CUQP_PAY", "preOrderInfo" to "tn")
        val page = openStarted(CMQPPayActivity::class.java)
        // The stand-in's page hands its result back to the page that asked, as Android would.
        val asked = shadowOf(page).nextStartedActivityForResult
        val answer = shadowOf(Robolectric.buildActivity(UPPayResultActivity::class.java, asked.intent).setup().get())
        shadowOf(page).receiveResult(asked.intent, answer.resultCode, answer.resultIntent)
        assertEquals("tn", UPPayAssistEx.lastPayInfo)
        assertEquals(listOf("-1001 支付失败"), results)
        assertEquals(listOf("-1001"), channel)
        assertTrue(page.isFinishing)
    }

    @Test
    fun unionPayAnswerReachesThePayerAfterThePageIsRecreated() {
        pay("CUQP_PAY", "preOrderInfo" to "tn")
        val page = Robolectric.buildActivity(CMQPPayActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        // Recreation must not request the UnionPay screen a second time. Draining
        // nextStartedActivityForResult and keeping only request code 10 finds exactly one request,
        // and a RESULT_OK success answer still reaches results as ok.
        page.recreate()
        // The UnionPay screen (request 10) is asked for once, not again by the recreated page.
        val asked = generateSequence { shadowOf(page.get()).nextStartedActivityForResult }.filter { it.requestCode == 10 }.toList()
        assertEquals(1, asked.size)
        shadowOf(page.get()).receiveResult(asked[0].intent, Activity.RESULT_OK, Intent().putExtra("pay_result", "success"))
        assertEquals(listOf("ok"), results)
    }

    @Test
    fun unionPayResultExtraMapsToResults() {
        // onActivityResult is protected, so it is called by reflection with request code 10 and
        // result code 0 to feed each pay_result value in directly.
        val page = CMQPPayActivity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
            .apply { isAccessible = true }
        // success, cancel, fail and a null intent give channel codes 0, -1003, -1001 and -1001.
        // results keeps only the last pay's answer, the -1001 failure for the null intent.
        for (answer in listOf("success", "cancel", "fail", null)) {
            pay("CUQP_PAY", "preOrderInfo" to "tn")
            val activity = openStarted(CMQPPayActivity::class.java)
            page.invoke(activity, 10, 0, answer?.let { Intent().putExtra("pay_result", it) })
        }
        assertEquals(listOf("-1001 支付失败"), results)
        assertEquals(listOf("0", "-1003", "-1001", "-1001"), channel)
    }

    @Test
    fun bankResultPagesBroadcastThePayStatus() {
        val got = ArrayList<String>()
        val lbm = LocalBroadcastManager.getInstance(activity)
        lbm.registerReceiver(SPDBPayStatusReceiver().apply { payStatusFunction = { ok, code, msg -> got.add("spdb $ok $code $msg") } },
            android.content.IntentFilter(SPDBPayStatusReceiver.ACTION_SPDB_PAY_STATUS))
        lbm.registerReceiver(BOCPayStatusReceiver().apply { payStatusFunction = { ok, code, msg -> got.add("boc $ok $code $msg") } },
            android.content.IntentFilter(BOCPayStatusReceiver.ACTION_BOC_PAY_STATUS))
        fun open(cls: Class<out Activity>, uri: String) =
            Robolectric.buildActivity(cls, Intent(activity, cls).setData(android.net.Uri.parse(uri))).setup()
        // SPDB maps PayResult=Success and Fail to true and false, both with code -1001 and their
        // own messages.
        open(SPDBPayResultActivity::class.java, "hello://spdb/result?PayResult=Success")
        open(SPDBPayResultActivity::class.java, "hello://spdb/result?PayResult=Fail")
        InitPlatformConfigHolder.configMap["BOC_PAY"] = InitPlatformConfigHolder.PlatformConfig(bundle = Bundle().apply { putString("bocSchemePath", "hello://boc/back") })
        open(BOCPayResultActivity::class.java, "hello://boc/back?x=1")
        open(BOCPayResultActivity::class.java, "other://boc/back")
        // LocalBroadcastManager delivers sendBroadcast on the main looper, so it is idled before
        // the check.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(listOf("spdb true -1001 支付成功", "spdb false -1001 支付失败", "boc true -1001 null"), got)
    }

    @Test
    fun payStatusBroadcastWithoutExtrasIsAFailure() {
        val got = ArrayList<String>()
        val receiver = PayStatusReceiver().apply { payStatusFunction = { ok, code, msg -> got.add("$ok $code $msg") } }
        val lbm = LocalBroadcastManager.getInstance(activity)
        lbm.registerReceiver(receiver, android.content.IntentFilter(PayStatusReceiver.ACTION_PAY_STATUS))
        // A broadcast with no extras is read as failure -1001 with no message; with the status and
        // code extras, true and 0 come through.
        lbm.sendBroadcastSync(Intent(PayStatusReceiver.ACTION_PAY_STATUS))
        lbm.sendBroadcastSync(Intent(PayStatusReceiver.ACTION_PAY_STATUS).putExtra(PayStatusReceiver.EXTRA_PAY_STATUS, true).putExtra(PayStatusReceiver.EXTRA_PAY_CODE, 0))
        assertEquals(listOf("false -1001 null", "true 0 null"), got)
    }
}
