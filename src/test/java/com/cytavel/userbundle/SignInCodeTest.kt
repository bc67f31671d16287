package com.cytavel.userbundle

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.UserLoginActions
import com.cytavel.backend.waitUntil
import com.cytavel.dbbundle.DBHelper
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.gateway.FetchManager
import com.cytavel.majia.R
import com.cytavel.networking.http.core.FetchProxy
import com.cytavel.platform.service.account.IAccountService
import com.cytavel.platform.services.HelloAccountServiceImpl
import com.cytavel.support.router.intercepter.LoginInterceptor
import com.cytavel.userbundle.business.login.LoginActivity
import com.cytavel.userbundle.business.login.VerificationCodeActivity
import com.cytavel.userbundle.business.login.swipecaptcha.SwipeCaptchaManager
import com.sankuai.waimai.router.core.UriCallback
import com.sankuai.waimai.router.core.UriRequest
import com.sankuai.waimai.router.service.ServiceLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.net.Uri

@RunWith(RobolectricTestRunner::class)
class SignInCodeTest {
    /**
     * Started as the instance is built, so its url exists before setUp points the gateway property
     * at it; tearDown stops it after every test.
     */
    private val standIn = GatewayStandIn().start()
    private val app = RuntimeEnvironment.getApplication()
    private val phone = "13800000000"

    @Before
    fun setUp() {
        // Clears the static LocalBroadcastManager singleton so the next getInstance builds one on
        // this test's application rather than reusing the previous test's.
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        UserLoginActions.load()
        DBHelper.init(app)
        FetchManager.getInstance().init(app)
        System.setProperty("cytavel.gateway.url", standIn.url)
        // The token is cleared in both places so the login check sees a signed-out user and the
        // routes below are held.
        DBAccessor.getInstance().getUserAccessor().clearToken()
        FetchProxy.config.authInfo.token = null
        // As the app's start runs the user module and the router registration (ServiceInit_883b) puts it.
        UserModule().initialize(app, null)
        ServiceLoader.put(IAccountService::class.java, HelloAccountServiceImpl::class.java.name, HelloAccountServiceImpl::class.java, true)
        // A fresh account service: the one of an earlier test listens on that test's broadcast manager.
        @Suppress("UNCHECKED_CAST")
        (ServiceLoader::class.java.getDeclaredField("SINGLETONS").apply { isAccessible = true }.get(null) as MutableMap<Class<*>, Any>)
            .remove(HelloAccountServiceImpl::class.java)
    }

    @After
    fun tearDown() {
        standIn.stop()
        FetchProxy.config.authInfo.token = null
        DBAccessor.getInstance().getUserAccessor().clearToken()
    }

    @Suppress("UNCHECKED_CAST")
    private fun sentCode(): String? = (standIn.state["smsCodes"] as Map<String, Any?>?)?.get(phone) as String?

    /** A route behind the login check waits for the sign-in by SMS code, which the code page finishes. */
    @Test
    fun routeBehindLoginGoesOnOnceTheCodeSignsIn() {
        val results = ArrayList<String>()
        // With no token the interceptor opens LoginActivity and keeps the callback; it is told
        // onNext only after a sign-in, or onComplete when the sign-in is abandoned.
        LoginInterceptor().intercept(UriRequest(app, Uri.parse("cytavel://cytavel.com/mine")), object : UriCallback {
            override fun onNext() { results.add("next") }
            override fun onComplete(resultCode: Int) { results.add("done $resultCode") }
        })
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        var sendResult: Int? = null
        // Only the result code is kept; 0 is what the assertion below takes as a sent code.
        SwipeCaptchaManager(app).sendSmsCode(phone, {}) { code, _ -> sendResult = code }
        waitUntil { sendResult != null }
        assertEquals(0, sendResult)
        val code = sentCode()!!

        // The page is built directly from this intent rather than from one the login screen
        // started.
        val intent = Intent(app, VerificationCodeActivity::class.java).putExtra("mobile", phone).putExtra("source", 3)
        val page = Robolectric.buildActivity(VerificationCodeActivity::class.java, intent).setup().get()
        val codeEdt = page.findViewById<EditText>(R.id.verification_code_edt)
        // A wrong code is cleared and signs nobody in.
        codeEdt.setText(if (code == "111111") "222222" else "111111")
        // Only typing, with no button click, triggers the check; the emptied field is the sign of
        // a rejected code.
        waitUntil { codeEdt.text.isEmpty() }
        assertEquals("", codeEdt.text.toString())
        // Still empty means the held route got neither onNext nor onComplete from the failed
        // attempt.
        assertTrue(results.isEmpty())

        codeEdt.setText(code)
        waitUntil { page.isFinishing }
        assertTrue(page.isFinishing)
        // A non-null stored token shows the right code signed the user in, not merely that the
        // page closed.
        assertNotEquals(null, DBAccessor.getInstance().getUserAccessor().getToken())
        waitUntil { results.isNotEmpty() }
        // Exactly one "next" and no "done" entry: the route goes on once and is not also
        // completed.
        assertEquals(listOf("next"), results)
    }

    /** Leaving the sign-in screen (its presenter picks the way) ends the route as not signed in. */
    @Test
    fun leavingTheSignInScreenStopsTheRoute() {
        val results = ArrayList<String>()
        LoginInterceptor().intercept(UriRequest(app, Uri.parse("cytavel://cytavel.com/mine")), object : UriCallback {
            override fun onNext() { results.add("next") }
            override fun onComplete(resultCode: Int) { results.add("done $resultCode") }
        })
        // Built from the intent the interceptor started, so this LoginActivity is the one the held
        // route waits on.
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        login.onBackPressed()
        // Backing out completes the route once with CODE_NOT_LOGIN and never calls onNext.
        assertEquals(listOf("done ${LoginInterceptor.CODE_NOT_LOGIN}"), results)
    }

    /** The voice-code page asks for the call as it opens; the spoken code signs in. */
    @Test
    fun voiceCodePageCallsThenSignsInWithTheSpokenCode() {
        val intent = Intent(app, com.cytavel.userbundle.business.login.voicecode.VoiceCodeActivity::class.java).putExtra("mobile", phone).putExtra("source", 6)
        val page = Robolectric.buildActivity(com.cytavel.userbundle.business.login.voicecode.VoiceCodeActivity::class.java, intent).setup().get()
        waitUntil { sentCode() != null }
        page.findViewById<EditText>(R.id.verification_code_edt).setText(sentCode())
        waitUntil { page.isFinishing }
        assertTrue(page.isFinishing)
        assertNotEquals(null, DBAccessor.getInstance().getUserAccessor().getToken())
    }

    /** One-click with the carrier's number: agreeing starts it; an account in trouble may be replaced by a new one, which signs in. */
    @Test
    fun oneClickSignInOffersANewAccountWhenTheOldIsInTrouble() {
        standIn.state["carrierNumbers"] = mapOf("cm-token" to phone)
        standIn.state["accountExceptions"] = mutableSetOf(phone)
        try {
            val (login, page) = openOneClickSignIn()
            // The field shows the value stored in preferences by openOneClickSignIn; 13800000000
            // with its middle four digits masked gives 138****0000.
            assertEquals("138****0000", page.findViewById<android.widget.TextView>(R.id.quickLoginPhoneTv).text.toString())
            page.findViewById<android.view.View>(R.id.loginTv).performClick()
            // The click on loginTv opens a confirmation dialog, and only its positive button
            // starts the sign-in call.
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.easy_dialog_positive).performClick()
            waitUntil { standIn.state["lastExceptionMobile"] != null }
            waitUntil { (login.supportFragmentManager.findFragmentByTag("AccountExceptionDialog") as androidx.fragment.app.DialogFragment?)?.dialog?.isShowing == true }
            val exception = (login.supportFragmentManager.findFragmentByTag("AccountExceptionDialog") as androidx.fragment.app.DialogFragment).dialog as com.cytavel.ui.app.dialog.HMUIAlertDialog
            // The second button of the exception dialog opens a further dialog, which becomes the
            // latest dialog for the next line.
            exception.findViewByTag<android.widget.Button>("tag_button_2")!!.performClick()
            (org.robolectric.shadows.ShadowDialog.getLatestDialog() as com.cytavel.ui.app.dialog.HMUIAlertDialog).findViewByTag<android.widget.Button>("tag_button_2")!!.performClick()
            waitUntil { login.isFinishing }
            assertTrue(login.isFinishing)
            // The activity finishing and a stored token together show the replacement account
            // signed in.
            assertNotEquals(null, DBAccessor.getInstance().getUserAccessor().getToken())
        } finally {
            // simOperator is static, so leaving it set to "CM" would carry into later tests.
            com.cytavel.mobtechauth.utils.MobTechAuthUtil.simOperator = null
        }
    }

    /** One-click whose sign-in call gets no answer tells the failure. */
    @Test
    fun oneClickSignInWithNoAnswerSaysSo() {
        try {
            val (_, page) = openOneClickSignIn()
            page.findViewById<android.view.View>(R.id.loginTv).performClick()
            System.setProperty("cytavel.gateway.url", GatewayStandIn().start().also { it.stop() }.url)
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.easy_dialog_positive).performClick()
            waitUntil { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null }
            // The toast text must match the quick_login_error_mobile string exactly.
            assertEquals(app.getString(R.string.quick_login_error_mobile), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        } finally {
            com.cytavel.mobtechauth.utils.MobTechAuthUtil.simOperator = null
        }
    }

    /** Opens the sign-in page on one-click, with a China Mobile SIM whose carrier check gives "cm-token". */
    private fun openOneClickSignIn(): Pair<LoginActivity, android.view.View> {
        // Loads the setting actions that the login page's one-click path calls, on top of the
        // login actions from setUp.
        com.cytavel.backend.UserSettingActions.load()
        com.cytavel.mobtechauth.utils.MobTechAuthUtil.simOperator = "CM"
        // The registered platform answers startAuth at once with "cm-token" instead of reaching a
        // carrier.
        com.cytavel.thirdpartyauth.HelloThirdPartyAuth.register("CMCC", object : com.cytavel.thirdpartyauth.module.quicklogin.QuickLoginPlatform() {
            override fun startAuth(context: android.content.Context, listener: com.cytavel.thirdpartyauth.listener.AuthListener<String>) = listener.onSuccess("cm-token")
        })
        // commit writes synchronously, so the value is stored before the activity below reads it.
        app.getSharedPreferences("sp_user_login_quick_login", 0).edit().putString("user_login_quick_login_phone", "138****0000").commit()
        val login = Robolectric.buildActivity(LoginActivity::class.java, Intent().putExtra("isOpenQuickLogin", true)).setup().get()
        // single fails the test unless exactly one QuickLoginFragment is attached; requireView
        // fails if its view is not created.
        val page = login.supportFragmentManager.fragments.single { it is com.cytavel.userbundle.business.login.quicklogin.QuickLoginFragment }.requireView()
        return login to page
    }
}
