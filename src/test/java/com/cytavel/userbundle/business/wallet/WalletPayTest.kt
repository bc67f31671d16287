/*
 * Follows the wallet's pay pages under a SignedInGateway rule whose lambda loads UserFundsActions
 * and PaymentsActions. The recharge test goes from IPayService through RechargeTempActivity to
 * WalletPayActivity, pays 20 and expects the success page with that amount and one recharge order
 * on the gateway. The other two open the success page and wallet settings directly, each checking
 * its text and the page it starts next. next() hands each started intent to the following
 * Robolectric.buildActivity call, so every step depends on the one before it having started its
 * page.
 */
package com.cytavel.userbundle.business.wallet

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.cytavel.allpay.paycomponent.PayHolderCenter
import com.cytavel.backend.PaymentsActions
import com.cytavel.backend.SignedInGateway
import com.cytavel.backend.UserFundsActions
import com.cytavel.backend.waitUntil
import com.cytavel.majia.R
import com.cytavel.router.HelloRouter
import com.cytavel.user.service.services.pay.IPayService
import com.cytavel.userbundle.business.wallet.homev2.setting.WalletSettingActivity
import com.cytavel.userbundle.business.wallet.walletpay.WalletPayActivity
import com.cytavel.userbundle.business.wallet.walletpay.WalletPaySuccessActivity
import com.cytavel.userbundle.business.wallet.withhold.WithholdActivity
import com.cytavel.userbundle.remote.service.pay.RechargeTempActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WalletPayTest {
    @get:Rule
    val gateway = SignedInGateway { UserFundsActions.load(); PaymentsActions.load() }

    /**
     * Takes the next intent the activity started; the return type is non-null, so no started
     * activity fails here with a null error.
     */
    private fun next(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun rechargeServiceOpensTheOldPayPageWhichOpensSuccessOncePaid() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The pay service starts RechargeTempActivity from the host, which is expected to finish
        // once it has opened the pay page.
        HelloRouter.getService(IPayService::class.java)!!.startRecharge(host)
        val rechargeTemp = Robolectric.buildActivity(RechargeTempActivity::class.java, next(host)).setup().get()
        waitUntil { rechargeTemp.isFinishing }
        val pay = Robolectric.buildActivity(WalletPayActivity::class.java, next(rechargeTemp)).setup().get()

        // Both in-progress flags on the PayHolderCenter instance are cleared first, so the payment
        // starts from an idle state.
        PayHolderCenter.getInstance().isCheckPayListInProgress = false
        PayHolderCenter.getInstance().isCheckPayInProgress = false
        gateway.standIn.state["channels"] = listOf("001")
        // Sets the status the PayTask reports next, before the pay button is pressed.
        PayTask.nextResultStatus = "9000"
        pay.findViewById<EditText>(R.id.wallet_pay_amount_et).setText("20")
        pay.findViewById<TextView>(R.id.wallet_pay_btn).performClick()
        // The confirm dialog is identified by having a pay_btn; that button is clicked to complete
        // the payment.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<android.view.View>(R.id.pay_btn) != null }
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.pay_btn).performClick()
        waitUntil { pay.isFinishing }
        val success = next(pay)
        assertEquals(WalletPaySuccessActivity::class.java.name, success.component?.className)
        // The balance extra is the amount typed, "20".
        assertEquals("20", success.getStringExtra(WalletPaySuccessActivity.EXTRA_BALANCE_INFO))
        // single() fails unless exactly one recharge order was recorded, and its guid must be
        // "recharge-1".
        assertEquals("recharge-1", (gateway.standIn.state["rechargeOrders"] as List<*>).map { (it as Map<*, *>)["guid"] }.single())
    }

    @Test
    fun successPageShowsTheAmountAndGoesHome() {
        val intent = Intent().putExtra(WalletPaySuccessActivity.EXTRA_BALANCE_INFO, "20")
        val page = Robolectric.buildActivity(WalletPaySuccessActivity::class.java, intent).setup().get()
        // The balance text is the wallet_pay_ok_message string formatted with the extra's value.
        assertEquals(page.getString(R.string.wallet_pay_ok_message, "20"), page.findViewById<TextView>(R.id.tvBalance).text.toString())
        page.findViewById<TextView>(R.id.tvBottomAction).performClick()
        // The bottom action starts the home action and finishes the page.
        assertEquals("module.action.app.home", next(page).action)
        assertTrue(page.isFinishing)
    }

    @Test
    fun walletSettingsShowWaivedDepositAndOpenWithhold() {
        val page = Robolectric.buildActivity(WalletSettingActivity::class.java).setup().get()
        // The deposit text is filled in after a load, so the test waits for it before comparing
        // with str_deposited.
        waitUntil { page.findViewById<TextView>(R.id.deposit_setting_tv).text.isNotEmpty() }
        assertEquals(page.getString(R.string.str_deposited), page.findViewById<TextView>(R.id.deposit_setting_tv).text.toString())
        // Tapping the pay setting row starts WithholdActivity.
        page.findViewById<android.view.View>(R.id.pay_setting_ll).performClick()
        assertEquals(WithholdActivity::class.java.name, next(page).component?.className)
    }
}
