/*
 * Robolectric tests of the "business/user" hybrid service as a web page reaches it. page() builds
 * a HybridControl around a fresh Activity and WebView, and call() sends a JSON message with
 * service, method, model and a callbackId equal to the method, asserting that callNative accepted
 * it. Replies are read from the last JavaScript evaluated in the WebView. Side effects are read
 * from the signed-in gateway's state map, the user accessor or the next started activity. The
 * tests cover the token query, Alipay failures, signing a page's user in, and both log-off flows
 * through the rules screens and a swipe captcha.
 */
package com.cytavel.userbundle.hybrid

import android.app.Activity
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.SeekBar
import android.widget.TextView
import com.carkey.hybrid.control.HybridControl
import com.carkey.hybrid.host.HybridActivityHost
import com.cytavel.backend.DeleteAccountActions
import com.cytavel.backend.SignedInGateway
import com.cytavel.backend.UserSettingActions
import com.cytavel.backend.waitUntil
import com.cytavel.majia.R
import com.cytavel.router.HelloRouter
import com.cytavel.swipecaptcha.view.SwipeCaptchaView
import com.cytavel.userbundle.business.deleteaccount.check.DeleteAccountActivity
import com.cytavel.userbundle.business.deleteaccount.rule.DeleteAccountRuleActivity
import com.cytavel.userbundle.business.deleteaccount.rule.OfflineDeleteAccountRuleActivity
import com.cytavel.userbundle.business.deleteaccount.success.DeleteAccountSuccessActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserHybridServiceTest {
    @get:Rule
    val gateway = SignedInGateway { UserSettingActions.load(); DeleteAccountActions.load() }
    private val app = RuntimeEnvironment.getApplication()

    private fun page(): Pair<HybridControl, WebView> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val webView = WebView(activity)
        return HybridControl(activity, HybridActivityHost(activity), webView, null) to webView
    }

    /**
     * The callbackId is the method name, so a reply can be located in the evaluated JavaScript by
     * that name, as the log-off failure test does.
     */
    private fun HybridControl.call(method: String, model: String) = assertTrue(callNative(JSONObject().put("service", "business/user")
        .put("method", method).put("model", model).put("callbackId", method).toString()))

    /** "business/user": the signed-in user's credentials; Alipay's refusal ends the real-name check with certStatus 2 and the authorisation with 6001. */
    @Test
    fun pageGetsTheTokenAndAFailedAlipayCertification() {
        val (control, webView) = page()
        control.call("getTokenAndKey", "{\"needLogin\":false}")
        waitUntil { shadowOf(webView).lastEvaluatedJavascript != null }
        // Even with needLogin false, the reply carries the token "t1".
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("\"token\":\"t1\""))

        control.call("user_openAliPayCertAuth", "{\"scope\":\"\"}")
        waitUntil { shadowOf(webView).lastEvaluatedJavascript.contains("certStatus") }
        // Each Alipay call fetches one order from the gateway, so the count reads 1 here and 2
        // after openAlipayAuth.
        assertEquals(1, gateway.standIn.state["aliAuthOrders"])
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("\"code\":1,\"msg\":\"\",\"data\":{\"certStatus\":2"))

        // Alipay authorisation through the user module's service: the order is signed, Alipay refuses (6001).
        HelloRouter.init()
        control.call("openAlipayAuth", "{}")
        waitUntil { shadowOf(webView).lastEvaluatedJavascript.contains("6001") }
        assertEquals(2, gateway.standIn.state["aliAuthOrders"])
        // The Alipay code 6001 sits inside data, while the outer code stays 1.
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("\"code\":1,\"msg\":\"\",\"data\":{\"code\":6001"))
    }

    /** setUserInfo scene 7: the account the page signed in becomes the app's signed-in user. */
    @Test
    fun setUserInfoSceneSevenSignsThePagesUserIn() {
        // Scene "7" with a guid, token and mobile. The idle lets main-looper work store them
        // before the accessor is read.
        page().first.call("user_setUserInfo", "{\"scene\":\"7\",\"guid\":\"g9\",\"token\":\"t9\",\"mobile\":\"13700000000\"}")
        shadowOf(Looper.getMainLooper()).idle()
        val user = com.cytavel.dbbundle.accessor.DBAccessor.getInstance().userAccessor
        assertEquals("t9", user.token)
        assertEquals("13700000000", user.mobile)
    }

    /** A page's [method] call opens the rules screen [screen], which shows the fetched hint. */
    private fun <T : Activity> openRules(method: String, params: String, screen: Class<T>): T {
        page().first.call(method, params)
        shadowOf(Looper.getMainLooper()).idle()
        // The call starts the rules screen through the application, so its intent is taken from
        // the shadow application and then built into a real activity.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(screen.name, intent.component?.className)
        val rules = Robolectric.buildActivity(screen, intent).setup().get()
        val hint = rules.findViewById<TextView>(R.id.submit_hint)
        // The hint comes from the userConfigs key userLogoffHint, so each caller sets that key to
        // "read the rules" first.
        waitUntil { hint.text.isNotEmpty() }
        assertEquals("read the rules", hint.text.toString())
        return rules
    }

    /** user_logoffCurrentAccount: the signed-in user's rules with their hint; read and agree goes on to the account's deletion. */
    @Test
    fun logoffCurrentAccountShowsTheRulesThenTheDeletion() {
        gateway.standIn.state["userConfigs"] = mapOf("userLogoffHint" to "read the rules")
        HelloRouter.init()
        val rules = openRules("user_logoffCurrentAccount", "{}", DeleteAccountRuleActivity::class.java)

        rules.findViewById<View>(R.id.delete_account_rule_read_tv).performClick()
        // Clicking the read control on the signed-in user's rules goes straight to
        // DeleteAccountActivity.
        assertEquals(DeleteAccountActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    /** user_logoffOtherAccount without encryptUid is answered with a failure, not left waiting. */
    @Test
    fun logoffOtherAccountWithoutEncryptUidAnswersFailure() {
        val (control, webView) = page()
        control.call("user_logoffOtherAccount", "{}")
        shadowOf(Looper.getMainLooper()).idle()
        // Compared with true, so a null last script, meaning no reply at all, fails the test
        // instead of passing.
        assertEquals(true, shadowOf(webView).lastEvaluatedJavascript?.contains("\"user_logoffOtherAccount\", {\"code\":1"))
    }

    /** user_logoffOtherAccount: the rules with their hint, a swipe, then the account of encryptUid is closed. */
    @Test
    fun logoffOtherAccountClosesItAfterTheSwipe() {
        val state = gateway.standIn.state
        // Maps a mobile to the guid "g2" that is passed as encryptUid. The deletion is then
        // recorded under that mobile.
        state["users"] = hashMapOf<String, Any?>("13900000000" to "g2")
        state["userConfigs"] = mapOf("userLogoffHint" to "read the rules")
        val rules = openRules("user_logoffOtherAccount", "{\"encryptUid\":\"g2\"}", OfflineDeleteAccountRuleActivity::class.java)

        rules.findViewById<View>(R.id.delete_account_rule_read_tv).performClick()
        // Looked up again on each call, because the captcha dialog appears after the read click
        // rather than at once.
        fun captcha() = rules.supportFragmentManager.fragments.firstNotNullOfOrNull {
            (it as? androidx.fragment.app.DialogFragment)?.dialog?.findViewById<SwipeCaptchaView>(R.id.swipeCaptchaView) }
        waitUntil { captcha() != null }
        // The captcha view is expected to hold exactly one SeekBar among its direct children.
        val slider = (0 until captcha()!!.childCount).map { captcha()!!.getChildAt(it) }.filterIsInstance<SeekBar>().single()
        // Sets the progress, then fires onStopTrackingTouch, where the slide is judged.
        fun slide(x: Int) {
            slider.progress = x
            shadowOf(slider).onSeekBarChangeListener.onStopTrackingTouch(slider)
        }
        // A wrong slide (107) keeps the captcha up for another try and closes nothing.
        slide(30)
        // The slider going back to 0 marks the refused try.
        waitUntil { slider.progress == 0 }
        assertEquals(null, state["deletedAccounts"])
        // 100 is accepted: the account is closed, and then the success screen starts.
        slide(100)
        waitUntil { state["deletedAccounts"] != null }
        assertEquals(mapOf("13900000000" to true), state["deletedAccounts"])
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(DeleteAccountSuccessActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}
