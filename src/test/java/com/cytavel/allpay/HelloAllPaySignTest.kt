/*
 * Drives HelloAllPay's sign and unsign calls under Robolectric against a GatewayStandIn whose
 * state map the tests seed, and records each OnSignResultListener outcome as a string so one list
 * assertion checks both order and content. Each sign test starts the entry call and pumps the main
 * looper until an activity start or a result appears. It then builds the next activity in the
 * chain (SignHelperActivity, the sign page, the return page) by hand from the captured intent.
 * setUp loads PaymentsActions, inits FetchManager, points the gateway URL property at the started
 * server and sets a token; tearDown stops the server and clears the token.
 */
package com.cytavel.allpay

import android.app.Activity
import android.os.Looper
import com.cytavel.allpay.sign.OnSignResultListener
import com.cytavel.allpay.sign.activity.AlipayZhiMaSignReturnActivity
import com.cytavel.allpay.sign.activity.PaySchemeWebActivity
import com.cytavel.allpay.sign.activity.SettleBalanceSignResultActivity
import com.cytavel.allpay.sign.activity.SignHelperActivity
import com.cytavel.allpay.sign.model.entity.SignContractBean
import com.cytavel.allpay.sign.model.entity.UnSignContractBean
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.PaymentsActions
import com.cytavel.gateway.FetchManager
import com.cytavel.networking.http.core.FetchProxy
import com.cytavel.router.HelloRouter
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
class HelloAllPaySignTest {
    /**
     * Started at construction so its url exists before setUp writes the system property; JUnit
     * makes a new instance, and so a new server, for every test.
     */
    private val standIn = GatewayStandIn().start()
    private val app = RuntimeEnvironment.getApplication()
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val results = ArrayList<String>()
    /**
     * Success adds "ok" and failure adds "code msg", so assertions compare whole outcome
     * sequences.
     */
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
        FetchProxy.config.authInfo.token = "token"
    }

    @After
    fun tearDown() {
        standIn.stop()
        FetchProxy.config.authInfo.token = null
    }

    /**
     * Polls done every 10 ms for up to 10 s, moving the main looper's clock 100 ms each round so
     * posted and delayed callbacks run; on timeout it returns silently and the following assertion
     * fails.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    @Test
    fun balanceSignRunsThePageThenQueriesTheAgreement() {
        HelloAllPay.sign(activity, "Wallet", listener)
        // The sign activity is not started by the time the call returns, so the test waits for the
        // intent before consuming it.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        // nextStartedActivity removes the intent, unlike the peek used while waiting; setting up
        // the helper makes it start the sign page.
        val helper = Robolectric.buildActivity(SignHelperActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val pageIntent = shadowOf(helper).nextStartedActivity
        // For the Wallet source the page URL names scene BALANCE and channel balance, with an
        // empty model value.
        assertEquals("scene=BALANCE&channel=balance&model=", pageIntent.getStringExtra("url"))
        // BALANCE is marked signed before the page closes, so the agreement query that follows
        // finds it and the sign reports ok.
        standIn.state["signedScenes"] = mutableListOf("BALANCE")
        // Destroying the page is what triggers the follow-up query; nothing on the page is
        // clicked.
        Robolectric.buildActivity(PaySchemeWebActivity::class.java, pageIntent).setup().destroy()
        waitFor { results.isNotEmpty() }
        assertEquals(listOf("ok"), results)
    }

    /** The sign pages come back through the sign route table: balance signed, pay-after-use cancelled. */
    @Test
    fun theSignReturnRoutesEndTheWaitingSigns() {
        // The route table must be set up before navigate can resolve the return paths used below.
        HelloRouter.init()
        HelloAllPay.sign(activity, "Wallet", listener)
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        Robolectric.buildActivity(SignHelperActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        assertEquals(PaySchemeWebActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // The success route starts SettleBalanceSignResultActivity, and building it ends the
        // waiting balance sign with ok.
        HelloRouter.navigate(app, "/settlebalance/sign/success")
        Robolectric.buildActivity(SettleBalanceSignResultActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        waitFor { results.isNotEmpty() }
        assertEquals(listOf("ok"), results)

        // A signChannel of zhimaPayAfterUse makes the helper start an intent whose data mentions
        // alipay instead of PaySchemeWebActivity.
        HelloAllPay.signContractWithoutPassword(activity, SignContractBean().apply { signChannel = "zhimaPayAfterUse" }, listener)
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        Robolectric.buildActivity(SignHelperActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        assertTrue(shadowOf(app).nextStartedActivity.dataString!!.contains("alipay"))
        // The cancel route ends this second sign with code -1003, appended after the first sign's
        // ok.
        HelloRouter.navigate(app, "/zhima/apso/cancel")
        Robolectric.buildActivity(AlipayZhiMaSignReturnActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        waitFor { results.size > 1 }
        assertEquals(listOf("ok", "-1003 已取消"), results)
    }

    @Test
    fun unsignDropsTheSceneAndFailsWhenNotSigned() {
        // Only RIDE is signed, so the first unsign with this bean succeeds and drops it, and the
        // repeat finds nothing and fails with 5001.
        standIn.state["signedScenes"] = mutableListOf("RIDE")
        val bean = UnSignContractBean().apply { sceneType = "RIDE" }
        HelloAllPay.unSignContract(activity, bean, listener)
        waitFor { results.isNotEmpty() }
        HelloAllPay.unSignContract(activity, bean, listener)
        waitFor { results.size > 1 }
        assertEquals(listOf("ok", "5001 未开通"), results)
    }
}
