/*
 * Robolectric tests of the withdrawal screen: its amount checks and their order, the withdraw-all
 * button, taking an Alipay account from an activity result, and the red-packet path that asks for
 * the rest of an ID number. setUp loads the funds and account actions, initialises the database,
 * config centre and FetchManager, points the gateway URL at the standIn and sets an auth token.
 * tearDown stops the standIn and clears the token. Each test puts bound accounts, and sometimes an
 * ID card, in the state map. It starts UserWithdrawalActivity with extras holding the withdraw
 * type and a WithdrawDetailEntity, then checks toasts, fields or the withdrawals the standIn
 * recorded.
 */
package com.cytavel.userbundle.business.withdrawal

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.UserAccountActions
import com.cytavel.backend.UserFundsActions
import com.cytavel.backend.findText
import com.cytavel.backend.waitUntil
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.dbbundle.DBHelper
import com.cytavel.gateway.FetchManager
import com.cytavel.majia.R
import com.cytavel.networking.http.core.FetchProxy
import com.cytavel.userbundle.business.balancedetail.model.entity.WithdrawDetailEntity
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UserWithdrawalTest {
    private val standIn = GatewayStandIn().start()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        UserFundsActions.load()
        UserAccountActions.load()
        DBHelper.init(app)
        ConfigCenterManager.init(app)
        FetchManager.getInstance().init(app)
        System.setProperty("cytavel.gateway.url", standIn.url)
        // Set here and cleared in tearDown, so the token on the shared FetchProxy.config does not
        // carry into other tests.
        FetchProxy.config.authInfo.token = "t"
    }

    @After
    fun tearDown() {
        standIn.stop()
        FetchProxy.config.authInfo.token = null
    }

    /**
     * Opens a balance withdrawal (type "2") capped at maxAmount "20". It returns once the account
     * title has text, that is, once the bound-account load has reached the view.
     */
    private fun balanceWithdrawal(accounts: List<Map<String, Any?>>): UserWithdrawalActivity {
        standIn.state["boundAccounts"] = ArrayList(accounts)
        val detail = WithdrawDetailEntity().apply { certificateType = "1"; maxAmount = "20" }
        val intent = Intent(app, UserWithdrawalActivity::class.java)
            .putExtras(Bundle().apply { putString("user_open_withdraw_type", "2"); putSerializable("user_withdraw_data", detail) })
        val activity = Robolectric.buildActivity(UserWithdrawalActivity::class.java, intent).setup().get()
        // Also used with no accounts, so the title is expected to get some text even then.
        waitUntil { activity.findViewById<TextView>(R.id.accountTitleTv).text.isNotEmpty() }
        return activity
    }

    /**
     * Types the amount, presses withdraw and returns the latest toast's text, or "" when there is
     * no toast.
     */
    private fun submit(activity: UserWithdrawalActivity, amount: String): String {
        // Two seconds of main-looper time first, so loads and earlier toasts settle before the new
        // input.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        activity.findViewById<EditText>(R.id.withdrawNumEdit).setText(amount)
        activity.findViewById<View>(R.id.withdrawTv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // HMUIToast shows its text in a view of its own (or, in the background, a plain text toast).
        return ShadowToast.getLatestToast()?.let {
            (it.view as? TextView)?.text?.toString()
                ?: android.widget.Toast::class.java.getDeclaredField("mText").apply { isAccessible = true }.get(it)?.toString()
        }.orEmpty()
    }

    @Test
    fun amountChecksRunInOrderThenTheBalanceGoesToTheChosenAccount() {
        val noAccount = balanceWithdrawal(emptyList())
        // With no bound account, the account check fires first, even for a valid amount of 5.
        assertEquals(app.getString(R.string.user_withdrawal_tips_input_account), submit(noAccount, "5"))

        val activity = balanceWithdrawal(listOf(mapOf("guid" to "a1", "name" to "Ada", "account" to "ada***", "bindingCardType" to "ALIPAY")))
        // With an account, the checks fire in this order: empty amount, below the minimum (0.05),
        // then above the cap of 20 (25).
        assertEquals(app.getString(R.string.user_withdrawal_tips_input_empty), submit(activity, ""))
        assertEquals(app.getString(R.string.user_withdrawal_tips_input_min_amount), submit(activity, "0.05"))
        assertEquals(app.getString(R.string.user_withdrawal_tips_input_balance_not_enough), submit(activity, "25"))

        // 5 passes every check, so a confirm dialog appears instead of a toast, and its enable
        // button sends the request.
        submit(activity, "5")
        findText(ShadowDialog.getLatestDialog().window!!.decorView, app.getString(R.string.cash_withdrawal_enable))!!.performClick()
        waitUntil { standIn.state["withdrawals"] != null }
        // The standIn records exactly one balance withdrawal of "5" to account guid "a1".
        assertEquals(listOf(mapOf("type" to "balance", "amount" to "5", "accountGuid" to "a1")), standIn.state["withdrawals"])
    }

    @Test
    fun withdrawAllFillsNothingWhenTheMaximumIsZeroWithDecimals() {
        standIn.state["boundAccounts"] = arrayListOf<Map<String, Any?>>()
        // "0.00" has decimals but is still zero, so withdraw all is expected to leave the amount
        // field empty rather than fill in "0.00".
        val detail = WithdrawDetailEntity().apply { certificateType = "1"; maxAmount = "0.00" }
        val intent = Intent(app, UserWithdrawalActivity::class.java)
            .putExtras(Bundle().apply { putString("user_open_withdraw_type", "2"); putSerializable("user_withdraw_data", detail) })
        val activity = Robolectric.buildActivity(UserWithdrawalActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        activity.findViewById<View>(R.id.withdrawAllTv).performClick()
        assertEquals("", activity.findViewById<EditText>(R.id.withdrawNumEdit).text.toString())
    }

    @Test
    fun aNewAlipayAccountHandedBackWith1002BecomesTheChosenOne() {
        val activity = balanceWithdrawal(listOf(mapOf("guid" to "b1", "name" to "Bank", "account" to "6222***", "bindingCardType" to "BANK")))
        val request = Intent(app, UserWithdrawalActivity::class.java)
        // receiveResult only matches a request that was started, so one is started with request
        // code 1. Result code 1002, together with the two Alipay extras, is the case under test.
        activity.startActivityForResult(request, 1)
        shadowOf(activity).receiveResult(request, 1002, Intent()
            .putExtra("key_result_ali_account", "ada@example.com").putExtra("key_result_ali_account_name", "Ada"))
        // The returned name and account replace the bound bank account in the title and
        // description.
        assertEquals("Ada", activity.findViewById<TextView>(R.id.accountTitleTv).text.toString())
        assertEquals("ada@example.com", activity.findViewById<TextView>(R.id.accountDescTv).text.toString())
    }

    @Test
    fun redPacketWithdrawalAsksForTheRestOfTheIdNumberAndSendsOnlyOnceItMatches() {
        standIn.state["boundAccounts"] = arrayListOf(mapOf("guid" to "a1", "name" to "Ada", "account" to "ada***", "bindingCardType" to "ALIPAY"))
        standIn.state["idCard"] = "110101199001011234"
        // certificateType "2" with the ID number's first six digits selects the ID check. Withdraw
        // type "1" with user_withdrawal_max_amount "3" opens the red-packet flow.
        val detail = WithdrawDetailEntity().apply { certificateType = "2"; firstSixOfIdCard = "110101" }
        val intent = Intent(app, UserWithdrawalActivity::class.java).putExtras(Bundle().apply {
            putString("user_open_withdraw_type", "1"); putString("user_withdrawal_max_amount", "3"); putSerializable("user_withdraw_data", detail)
        })
        val activity = Robolectric.buildActivity(UserWithdrawalActivity::class.java, intent).setup().get()
        waitUntil { activity.findViewById<TextView>(R.id.accountTitleTv).text.toString() == "Ada" }
        // The amount field is prefilled with the maximum, "3".
        assertEquals("3", activity.findViewById<EditText>(R.id.withdrawNumEdit).text.toString())

        activity.findViewById<View>(R.id.withdrawTv).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Fills the dialog's input with the remaining digits and confirms.
        val confirm = { id: String ->
            dialog.findViewById<EditText>(R.id.inputEdit).setText(id)
            dialog.findViewById<View>(R.id.confirmTv).performClick()
        }
        // A remainder that does not match the state's idCard shows a toast, keeps the dialog open
        // and sends nothing.
        confirm("199001019999")
        waitUntil { ShadowToast.getLatestToast() != null }
        assertTrue(dialog.isShowing)
        assertEquals(null, standIn.state["withdrawals"])

        // The 12 digits that complete the 18-digit idCard after its first six send one red-packet
        // withdrawal of "3", with no account guid, and close the dialog.
        confirm("199001011234")
        waitUntil { standIn.state["withdrawals"] != null }
        assertEquals(listOf(mapOf("type" to "redPacket", "amount" to "3")), standIn.state["withdrawals"])
        assertEquals(false, dialog.isShowing)
    }
}
