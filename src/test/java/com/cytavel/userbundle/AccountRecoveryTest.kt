/*
 * Drives the account-recovery screens against a local gateway whose "users" map registers
 * 13800000002 under guid-old. setUp loads the login actions and initialises the database and
 * FetchManager. It clears the saved token both in the database and in FetchProxy, so every screen
 * starts signed out, then initialises UserModule. Tests fill fields, tap buttons, and wait with
 * waitUntil for conditions that depend on gateway replies. The identity-check tests replace single
 * gateway actions through GatewayStandIn.register, and they share checkTypedNumber, which fills
 * the identity page and taps next. tearDown stops the gateway and clears the token again.
 */
package com.cytavel.userbundle

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.UserLoginActions
import com.cytavel.backend.waitUntil
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.dbbundle.DBHelper
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.gateway.FetchManager
import com.cytavel.identityverify.activity.IdentityVerifyActivity
import com.cytavel.identityverify.model.IdentityAuthResult
import com.cytavel.majia.R
import com.cytavel.networking.http.core.FetchProxy
import com.cytavel.userbundle.business.account.cancel.AccountCancelActivity
import com.cytavel.userbundle.business.login.accountexception.identityverification.UserIdentityVerificationActivity
import com.cytavel.userbundle.business.login.accountexception.loginchangemobile.LoginChangeMobileActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The recovery screens that the identity check (UserIdentityVerificationPresenterImpl) opens. */
@RunWith(RobolectricTestRunner::class)
class AccountRecoveryTest {
    private val standIn = GatewayStandIn().start()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        UserLoginActions.load()
        DBHelper.init(app)
        FetchManager.getInstance().init(app)
        System.setProperty("cytavel.gateway.url", standIn.url)
        DBAccessor.getInstance().getUserAccessor().clearToken()
        FetchProxy.config.authInfo.token = null
        UserModule().initialize(app, null)
        @Suppress("UNCHECKED_CAST")
        (standIn.state.getOrPut("users") { HashMap<String, Any?>() } as MutableMap<String, Any?>)["13800000002"] = "guid-old"
    }

    @After
    fun tearDown() {
        standIn.stop()
        FetchProxy.config.authInfo.token = null
        DBAccessor.getInstance().getUserAccessor().clearToken()
    }

    /** After the face check: a new number gets a code (the button counts down), the code rebinds and signs in. */
    @Test
    fun newNumberWithItsCodeRebindsAndSignsIn() {
        // The face-auth order id is built from the old number, as the face check would have left
        // it.
        val intent = Intent(app, LoginChangeMobileActivity::class.java)
            .putExtra(LoginChangeMobileActivity.KEY_USER_PHONE, "13800000002")
            .putExtra(LoginChangeMobileActivity.KEY_FACE_AUTH_ORDER_ID, "face-13800000002")
        val page = Robolectric.buildActivity(LoginChangeMobileActivity::class.java, intent).setup().get()
        val codeTv = page.findViewById<TextView>(R.id.mobileCodeTv)
        page.findViewById<EditText>(R.id.mobilePhoneEdt).setText("13900000003")
        codeTv.performClick()
        @Suppress("UNCHECKED_CAST")
        val codes = { standIn.state["smsCodes"] as Map<String, Any?>? }
        // Both conditions are needed: the gateway has recorded a code for the new number, and the
        // button has been disabled, which means the countdown has started.
        waitUntil { codes()?.get("13900000003") != null && !codeTv.isEnabled }
        assertTrue(codeTv.text.toString().endsWith("s"))
        assertFalse(codeTv.isEnabled)

        // The server's code for this screen has 4 digits.
        @Suppress("UNCHECKED_CAST")
        (codes() as MutableMap<String, Any?>)["13900000003"] = "1234"
        page.findViewById<EditText>(R.id.mobileCodeEdt).setText("1234")
        val confirm = page.findViewById<TextView>(R.id.confirmTv)
        assertTrue(confirm.isEnabled)
        // Past the screen's double-tap window.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        // The looper was advanced 2 s just before, so this tap counts as a fresh one.
        confirm.performClick()
        waitUntil { page.isFinishing }
        assertTrue(page.isFinishing)
        // The token belongs to the old account's guid, not to the new number, which shows the
        // number was rebound to the existing account.
        assertTrue(DBAccessor.getInstance().getUserAccessor().getToken()!!.startsWith("token-guid-old"))
    }

    /** The account retrieval's identity check with a number and an ID card typed in, next tapped. */
    private fun checkTypedNumber(): UserIdentityVerificationActivity {
        // The config center is initialised before the page is built, so the page reads the
        // face-check flag from it.
        ConfigCenterManager.init(app)
        val intent = Intent(app, UserIdentityVerificationActivity::class.java)
            .putExtra(UserIdentityVerificationActivity.typeKey, UserIdentityVerificationActivity.typePhone)
        val page = Robolectric.buildActivity(UserIdentityVerificationActivity::class.java, intent).setup().get()
        page.findViewById<EditText>(R.id.mobilePhoneEdt).setText("13800000002")
        page.findViewById<EditText>(R.id.idCardEdt).setText("110101199001011234")
        // Two seconds of looper time pass before next is tapped, as in the rebind test.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        page.findViewById<TextView>(R.id.nextTv).performClick()
        return page
    }

    /** Without the face check (the config's default), the identity check asks with the number typed in. */
    @Test
    fun identityCheckWithoutFaceSendsTheTypedNumber() {
        // The handler stores the whole request in state and returns null as the reply body, so the
        // test only checks what was sent.
        GatewayStandIn.register("user.account.authVerification") { request, state -> state["authVerification"] = request; null }
        checkTypedNumber()
        waitUntil { standIn.state["authVerification"] != null }
        assertEquals("13800000002", (standIn.state["authVerification"] as Map<*, *>)["mobile"])
    }

    /** Without the face check, once the identity page passes, the rebind screen gets the number typed in. */
    @Test
    fun identityPassedWithoutFaceHandsTheTypedNumberOn() {
        // This reply carries a verification url and token, which leads the page to start
        // IdentityVerifyActivity.
        GatewayStandIn.register("user.account.authVerification") { _, _ -> mapOf("verificationAuthURL" to "http://localhost/id", "verificationAuthToken" to "a1") }
        val page = checkTypedNumber()
        waitUntil { shadowOf(page).peekNextStartedActivity() != null }
        // The identity activity is only created, from the intent the page started; it gets a
        // success result, and the test relies on destroy handing that result back to the page.
        val identity = Robolectric.buildActivity(IdentityVerifyActivity::class.java, shadowOf(page).nextStartedActivity).create()
        identity.get().authResult = IdentityAuthResult().apply { authResult = "success" }
        identity.destroy()
        waitUntil { shadowOf(page).peekNextStartedActivity() != null }
        // The rebind screen receives the number typed on the identity page.
        assertEquals("13800000002", shadowOf(page).nextStartedActivity.getStringExtra(LoginChangeMobileActivity.KEY_USER_PHONE))
    }

    /** With the face check on, a face-auth request that fails gives the next button back. */
    @Test
    fun failedFaceAuthRequestEnablesNextAgain() {
        ConfigCenterManager.init(app)
        // Saving the "Platform" module at version 1 with the flag "true" turns the face check on.
        ConfigCenterManager.requireInstance().repository.saveModule("Platform", 1, mapOf("user_retrieve_face_verify_enable" to "true"))
        // The gateway links the typed number to the typed ID card, so the check passes on to the
        // face-auth request.
        standIn.state["idCards"] = hashMapOf("13800000002" to "110101199001011234")
        // The handler records that it was asked, then fails with 500.
        GatewayStandIn.register("user.account.loginFaceAuthInfo") { _, state -> state["faceAsked"] = true; throw GatewayStandIn.Failure(500, "busy") }
        val next = checkTypedNumber().findViewById<TextView>(R.id.nextTv)
        // Waiting on the request alone is not enough; the button comes back only once the failure
        // has been handled.
        waitUntil { standIn.state["faceAsked"] == true && next.isEnabled }
        assertTrue(next.isEnabled)
    }

    /** Cancelling while signed out: a short number asks nothing; a registered one is applied for. */
    @Test
    fun cancelNeedsAWholeRegisteredNumber() {
        val page = Robolectric.buildActivity(AccountCancelActivity::class.java).setup().get()
        val phone = page.findViewById<EditText>(R.id.mobilePhoneEdt)
        val button = page.findViewById<TextView>(R.id.tv_cancel_account)
        // Ten digits keep the button disabled.
        phone.setText("1380000000")
        assertFalse(button.isEnabled)
        // Eleven digits, matching the registered number, enable it.
        phone.setText("13800000002")
        assertTrue(button.isEnabled)
        button.performClick()
        @Suppress("UNCHECKED_CAST")
        waitUntil { (standIn.state["cancelApplied"] as Map<String, Any?>?)?.containsKey("13800000002") == true }
        @Suppress("UNCHECKED_CAST")
        assertEquals(true, (standIn.state["cancelApplied"] as Map<String, Any?>)["13800000002"])
    }
}
