/*
 * Exercises the phone sign-in screen and its helpers against a local gateway. setUp loads the
 * sign-in actions, initialises the database and fetch layer, and points requests at standIn.url.
 * It also clears the stored and in-memory tokens so the user starts signed out, and initialises
 * UserModule; tearDown stops the gateway. The flows start from the login interceptor or
 * HelloRouter, read the started intent from the application's shadow, and find the phone sign-in
 * fragment by class name among LoginActivity's fragments. The gateway's smsCodes map shows whether
 * a code was sent to a number.
 */
package com.cytavel.userbundle

import android.net.Uri
import android.os.Looper
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.cytavel.backend.DeleteAccountActions
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.UserLoginActions
import com.cytavel.backend.waitUntil
import com.cytavel.dbbundle.DBHelper
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.gateway.FetchManager
import com.cytavel.majia.R
import com.cytavel.networking.http.core.FetchProxy
import com.cytavel.router.HelloRouter
import com.cytavel.support.router.intercepter.LoginInterceptor
import com.cytavel.userbundle.business.login.LoginActivity
import com.cytavel.userbundle.business.login.VerificationCodeActivity
import com.cytavel.userbundle.business.login.accountexception.identityverification.UserIdentityVerificationActivity
import com.cytavel.userbundle.widget.SplitNumberEditText
import com.sankuai.waimai.router.core.UriCallback
import com.sankuai.waimai.router.core.UriRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NormalSignInTest {
    private val standIn = GatewayStandIn().start()
    private val app = RuntimeEnvironment.getApplication()
    private val phone = "13800000001"

    @Before
    fun setUp() {
        UserLoginActions.load()
        DBHelper.init(app)
        FetchManager.getInstance().init(app)
        System.setProperty("cytavel.gateway.url", standIn.url)
        DBAccessor.getInstance().getUserAccessor().clearToken()
        FetchProxy.config.authInfo.token = null
        // As the app's start runs the user module (ServiceInit_883b registers it).
        UserModule().initialize(app, null)
    }

    @After
    fun tearDown() = standIn.stop()

    /**
     * A route behind the login check opens the sign-in screen, which (no Alipay, no one-click)
     * shows the phone sign-in; asking for a code first wants the agreement, then sends the code
     * and opens the code page for that number.
     */
    @Test
    fun phoneSignInAsksForTheAgreementThenSendsTheCode() {
        // Signed out, so the interceptor starts the sign-in screen; the callback is left empty
        // because only the started intent is checked.
        LoginInterceptor().intercept(UriRequest(app, Uri.parse("cytavel://cytavel.com/mine")), object : UriCallback {
            override fun onNext() {}
            override fun onComplete(resultCode: Int) {}
        })
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Found by class name, and single() fails if the fragment is missing or appears twice.
        val fragment = login.supportFragmentManager.fragments.single { it.javaClass.name == NORMAL_LOGIN }
        val root = fragment.requireView()
        val loginTv = root.findViewById<TextView>(R.id.loginTv)
        // The sign-in button is disabled while the number field is empty.
        assertTrue(!loginTv.isEnabled)
        root.findViewById<EditText>(R.id.mobilePhoneEdt).setText(phone)
        // The field groups the eleven digits 3-4-4 with spaces.
        assertEquals("138 0000 0001", root.findViewById<EditText>(R.id.mobilePhoneEdt).text.toString())
        assertTrue(loginTv.isEnabled)

        // The first click only shows the agreement dialog, and no code has been requested yet.
        loginTv.performClick()
        val agreement = ShadowDialog.getLatestDialog()
        assertTrue(agreement.isShowing)
        @Suppress("UNCHECKED_CAST")
        assertNull((standIn.state["smsCodes"] as Map<String, Any?>?)?.get(phone))

        agreement.findViewById<View>(R.id.easy_dialog_positive).performClick()
        // Accepting sends the code request, and the code page starts after the answer, so the test
        // waits for that class specifically.
        waitUntil { shadowOf(app).peekNextStartedActivity()?.component?.className == VerificationCodeActivity::class.java.name }
        val codePage = shadowOf(app).nextStartedActivity
        assertEquals(VerificationCodeActivity::class.java.name, codePage.component!!.className)
        assertEquals(phone, codePage.getStringExtra("mobile"))
        @Suppress("UNCHECKED_CAST")
        assertTrue((standIn.state["smsCodes"] as Map<String, Any?>).containsKey(phone))
        // The sign-in screen finishes once the code page is opened.
        assertTrue(login.isFinishing)
    }

    /** "登录遇到问题" lists the configured problems; finding the account opens its identity check. */
    @Test
    fun theProblemListOpensFindAccount() {
        DeleteAccountActions.load()
        HelloRouter.init()
        HelloRouter.navigate(app, "/user/login")
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val root = login.supportFragmentManager.fragments.single { it.javaClass.name == NORMAL_LOGIN }.requireView()
        root.findViewById<View>(R.id.tv_login_problems).performClick()
        // The problem list opens in a popup window some time after the click, hence the wait.
        waitUntil { shadowOf(app).latestPopupWindow != null }
        val list = shadowOf(app).latestPopupWindow.contentView.findViewById<ListView>(R.id.problem_lv)
        // Two problems are configured, and the first opens the find-account step.
        assertEquals(2, list.adapter.count)
        // getView builds the row straight from the adapter instead of from the popup's laid-out
        // list.
        list.adapter.getView(0, null, list).findViewById<View>(R.id.rl_problem_item).performClick()
        assertEquals(UserIdentityVerificationActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    /** Backspace just after a group space of the phone number takes the digit before the space. */
    @Test
    fun backspaceAfterAGroupSpaceDeletesTheDigitBeforeIt() {
        val edit = SplitNumberEditText(app).apply { inputType = InputType.TYPE_CLASS_PHONE; setText(phone) }
        // Index 3 is the space after 138 in "138 0000 0001"; deleting it also removes the 8, and
        // the remaining ten digits regroup as 130 0000 001.
        edit.text!!.delete(3, 4)
        assertEquals("130 0000 001", edit.text.toString())
    }

    companion object {
        /**
         * Matched against each fragment's class name, so renaming that class means changing this
         * string too.
         */
        const val NORMAL_LOGIN = "com.cytavel.userbundle.business.login.normallogin.NormalLoginFragment"
    }
}
