package com.cytavel.allpay

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.allpay.sign.OnSignResultListener
import com.cytavel.allpay.sign.activity.SignHelperActivity
import com.cytavel.allpay.sign.model.HBSignErrorType
import com.cytavel.allpay.sign.model.entity.SignContractBean
import com.cytavel.allpay.sign.module.createSignModule
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.PaymentsActions
import com.cytavel.gateway.FetchManager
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
class SignTest {
    private val standIn = GatewayStandIn().start()
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Both listener styles write here, and each entry holds both code and message, so a single
     * list equality checks them together.
     */
    private val results = ArrayList<String>()
    private val listener = object : OnSignResultListener {
        override fun onSuccess() {
            results.add("ok")
        }

        override fun onFail(code: Int, msg: String) {
            results.add("$code $msg")
        }
    }

    @Before
    fun setUp() {
        PaymentsActions.load()
        FetchManager.getInstance().init(RuntimeEnvironment.getApplication())
        System.setProperty("cytavel.gateway.url", standIn.url)
    }

    @After
    fun tearDown() = standIn.stop()

    /**
     * Starts the helper from the plain activity, then builds the activity that start launched from
     * its recorded intent. The helper must report and finish during setup, so results are already
     * filled when this returns.
     */
    private fun sign(channel: String): List<String> {
        results.clear()
        SignHelperActivity.start(activity, channel, "token", "{}", object : SignHelperActivity.CallBack {
            override fun onSuccess() {
                results.add("ok")
            }

            override fun onFailure(code: Int, msg: String) {
                results.add("$code $msg")
            }
        })
        val page = Robolectric.buildActivity(SignHelperActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertTrue(page.isFinishing)
        return results
    }

    @Test
    fun signHelperReportsChannelsItCannotSign() {
        // wxpayScore fails with NOT_SUPPORT and an app-not-installed message; unionpay gets
        // NOT_SUPPORT with the error type's own message.
        assertEquals(listOf("${HBSignErrorType.NOT_SUPPORT.errorCode} 您的手机未安装微信,请安装后继续"), sign("wxpayScore"))
        assertEquals(listOf("${HBSignErrorType.NOT_SUPPORT.errorCode} ${HBSignErrorType.NOT_SUPPORT.errorMsg}"), sign("unionpay"))
    }

    @Test
    fun zhimaSignOpensAlipayAndHearsTheCancel() {
        val module = createSignModule(activity, "zhimaPayAfterUse")!!.apply { signToken = "a&b"; signType = "zhimaPayAfterUse"; listener = this@SignTest.listener }
        module.start("{}")
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // Without Alipay the scheme is wrapped in a web page that a browser can open.
        assertTrue(opened.dataString!!.startsWith("https://render.alipay.com/p/s/i/?scheme=alipays"))
        // sendBroadcastSync delivers on this thread, so the module's -1003 cancel report is
        // already in results at the next line.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(Intent("com.cytavel.pay.zhima.apso.cancel"))
        assertEquals(listOf("-1003 已取消"), results)
        module.release()
    }

    private fun check(vararg signed: String): List<String> {
        results.clear()
        standIn.state["signedScenes"] = signed.toList()
        val module = createSignModule(activity, "zhimaPayAfterUse")!!.apply { listener = this@SignTest.listener }
        module.scheduleResultCheck(SignContractBean().apply { sceneType = "CAR" })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        val end = System.currentTimeMillis() + 10000
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return results
    }

    @Test
    fun signResultIsQueriedThreeSecondsLater() {
        // With CAR signed the check reports success; with only BIKE signed it reports
        // RES_DATA_EMPTY.
        assertEquals(listOf("ok"), check("CAR"))
        assertEquals(listOf("${HBSignErrorType.RES_DATA_EMPTY.errorCode} ${HBSignErrorType.RES_DATA_EMPTY.errorMsg}"), check("BIKE"))
    }
}
