package com.cytavel.userbundle

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.backend.SignedInGateway
import com.cytavel.backend.UserFundsActions
import com.cytavel.backend.UserLoginActions
import com.cytavel.backend.findText
import com.cytavel.backend.waitUntil
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.majia.R
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.router.HelloRouter
import com.cytavel.userbundle.business.ThirdAuth.UserThirdAuthActivity
import com.cytavel.userbundle.business.balancedetail.BalanceDetailActivity
import com.cytavel.userbundle.business.balancedetail.model.entity.WithdrawDetailEntity
import com.cytavel.userbundle.business.changemobile.ChangeMobileActivity
import com.cytavel.userbundle.business.login.VerificationCodeActivity
import com.cytavel.userbundle.business.withdrawal.UserWithdrawalActivity
import com.cytavel.userbundle.utils.UserUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The user route table's screens, opened through the router, signed in. */
@RunWith(RobolectricTestRunner::class)
class UserRouteScreensTest {
    @get:Rule
    val gateway = SignedInGateway { UserLoginActions.load(); UserFundsActions.load() }
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The router is initialised before each test so its route table is registered before navigate
     * or build looks up a path.
     */
    @Before
    fun setUp() = HelloRouter.init()

    /** /user/changeMobile as the app opens it, signed in as 13800000000: the code page it opens for that number. */
    private fun openOldNumberCodePage(): Triple<ChangeMobileActivity, VerificationCodeActivity, Intent> {
        // The change page reads the current number from this stored login info, so 13800000000
        // becomes the number whose code is asked for.
        SPHandle.getInstance(app, UserUtils.SP_LOGIN_INFO).putString(UserUtils.KEY_LOGIN_INFO, "{\"guid\":\"g1\",\"token\":\"t1\",\"mobile\":\"13800000000\"}")
        HelloRouter.navigate(app, "/user/changeMobile")
        // navigate only queues the intent; the test builds the activity from it itself.
        val page = Robolectric.buildActivity(ChangeMobileActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The change page starts the old-number code page on its own once it opens, so the test
        // waits for that start.
        waitUntil { shadowOf(page).peekNextStartedActivity() != null }
        val codeIntent = shadowOf(page).nextStartedActivity
        assertEquals("13800000000", codeIntent.getStringExtra(VerificationCodeActivity.KEY_MOBILE))
        return Triple(page, Robolectric.buildActivity(VerificationCodeActivity::class.java, codeIntent).setup().get(), codeIntent)
    }

    @Suppress("UNCHECKED_CAST")
    private fun smsCode(mobile: String) = (gateway.standIn.state["smsCodes"] as Map<String, Any?>)[mobile] as String

    @Test
    fun changeMobileWithAWrongOldNumberCodeLeavesTheMobileAsItWas() {
        val (page, codePage, codeIntent) = openOldNumberCodePage()
        codePage.findViewById<EditText>(R.id.verification_code_edt).setText("000000")
        // Assumes the loading dialog is the latest dialog, so its closing marks the end of the
        // wrong code's check.
        waitUntil { !ShadowDialog.getLatestDialog().isShowing } // the check's loading, gone with its answer
        assertFalse(codePage.isFinishing)
        codePage.finish()
        // The code page is finished without a success, and its result is handed back by hand
        // because Robolectric does not deliver it on its own.
        shadowOf(page).receiveResult(codeIntent, shadowOf(codePage).resultCode, shadowOf(codePage).resultIntent)
        // A failed old-number proof ends the change page, and the last two assertions check that
        // no number was bound or stored.
        assertTrue(page.isFinishing)
        assertEquals(null, gateway.standIn.state["boundMobile"])
        assertEquals("13800000000", DBAccessor.getInstance().userAccessor.mobile)
    }

    @Test
    fun changeMobileProvesTheOldNumberThenRebindsTheNewOne() {
        val (page, codePage, codeIntent) = openOldNumberCodePage()
        codePage.findViewById<EditText>(R.id.verification_code_edt).setText(smsCode("13800000000"))
        waitUntil { codePage.isFinishing }
        // A successful result from the old-number page is what lets the change page ask for a code
        // for a new number.
        shadowOf(page).receiveResult(codeIntent, shadowOf(codePage).resultCode, shadowOf(codePage).resultIntent)
        page.findViewById<EditText>(R.id.changeMobileEdt).setText("13900000009")
        // The code button starts a second code page for the entered number, not for the old one.
        page.findViewById<TextView>(R.id.changeMobileCodeTv).performClick()
        waitUntil { shadowOf(page).peekNextStartedActivity() != null }
        val newCodePage = Robolectric.buildActivity(VerificationCodeActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        newCodePage.findViewById<EditText>(R.id.verification_code_edt).setText(smsCode("13900000009"))
        waitUntil { newCodePage.isFinishing }
        assertEquals("13900000009", gateway.standIn.state["boundMobile"])
        assertEquals("13900000009", DBAccessor.getInstance().userAccessor.mobile)
    }

    @Test
    fun thirdAuthListsThePermissionsItIsHanded() {
        // build lets the test put extras on the routed intent before starting it, which navigate
        // does not allow.
        HelloRouter.build(app, "/user/thirdAuth").putExtra(UserThirdAuthActivity.KEY_PERMISSIONS, arrayListOf("昵称", "手机号")).start()
        val page = Robolectric.buildActivity(UserThirdAuthActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.permissionRv)
        // A RecyclerView creates no child views until it is measured and laid out; the 480 by 800
        // size is room enough for both entries.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        // Child 1 is the second permission handed in, so order is kept from the list.
        assertEquals("手机号", list.getChildAt(1).findViewById<TextView>(R.id.permissionTv).text.toString())
    }

    @Test
    fun balanceDetailShowsTheWithdrawableAmountAndOpensTheBalanceWithdrawal() {
        gateway.standIn.state["withdrawDetail"] = mapOf("maxAmount" to "20.00", "ruleUrl" to "https://m.app.example/rule")
        gateway.standIn.state["withdrawAuth"] = mapOf("certified" to true, "certificateType" to "ID", "firstSixOfIdCard" to "110101")
        HelloRouter.navigate(app, "/balance/detail")
        val page = Robolectric.buildActivity(BalanceDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val amount = page.findViewById<TextView>(R.id.balanceAmountTv)
        waitUntil { amount.text.isNotEmpty() }
        assertEquals("20.00", amount.text.toString())
        assertNotNull(findText(page.window.decorView, "可提现金额"))

        page.findViewById<TextView>(R.id.balanceWithdrawTv).performClick()
        waitUntil { shadowOf(page).peekNextStartedActivity() != null }
        val withdrawal = shadowOf(page).nextStartedActivity
        assertEquals(UserWithdrawalActivity::class.java.name, withdrawal.component!!.className)
        assertEquals("2", withdrawal.getStringExtra("user_open_withdraw_type"))
        assertEquals("110101", (withdrawal.getSerializableExtra("user_withdraw_data") as WithdrawDetailEntity).firstSixOfIdCard)
    }
}
