/*
 * Robolectric tests of the red packet page, reached through the "/user/redPacket" route. open
 * seeds standIn's "redPacket" entry, builds KtRedPacketActivity from the route's started intent,
 * and waits for the message text to be non-empty, which the tests treat as the info having loaded.
 * The assertions cover how amount, canWithdraw, withDrawAmount, remainWithdrawTime and
 * lowerLimitAmount set the message and the enabled buttons. They also cover moving the money to
 * the balance through two confirm dialogs, and a withdrawal whose target depends on standIn's
 * "withdrawAuth" entry. setUp and tearDown set and clear the FetchProxy token around each test.
 */
package com.cytavel.userbundle.business.redpacket

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.UserFundsActions
import com.cytavel.backend.findText
import com.cytavel.backend.waitUntil
import com.cytavel.gateway.FetchManager
import com.cytavel.majia.R
import com.cytavel.networking.http.core.FetchProxy
import com.cytavel.router.HelloRouter
import com.cytavel.userbundle.business.commitsuccess.TurnToWalletCommitSuccessActivity
import com.cytavel.userbundle.business.redpacket.home.KtRedPacketActivity
import com.cytavel.userbundle.business.withdrawal.UserWithdrawalActivity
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RedPacketTest {
    private val standIn = GatewayStandIn().start()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        UserFundsActions.load()
        FetchManager.getInstance().init(app)
        System.setProperty("cytavel.gateway.url", standIn.url)
        FetchProxy.config.authInfo.token = "t"
    }

    @After
    fun tearDown() {
        standIn.stop()
        FetchProxy.config.authInfo.token = null
    }

    /**
     * Finds the button by its visible text in the most recent dialog, then idles the main looper
     * so the work the click posts runs before the next step.
     */
    private fun clickInLatestDialog(text: String) {
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        findText(dialog.window!!.decorView, text)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun open(packet: Map<String, Any?>): KtRedPacketActivity {
        // Stored as a HashMap copy, a mutable map that accepts null values, rather than as the
        // caller's map.
        standIn.state["redPacket"] = HashMap(packet)
        HelloRouter.init()
        HelloRouter.navigate(app, "/user/redPacket")
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(KtRedPacketActivity::class.java, intent).setup().get()
        // A non-empty message shows that the info response has been applied to the page.
        waitUntil { activity.findViewById<TextView>(R.id.redPacketMsg).text.isNotEmpty() }
        return activity
    }

    @Test
    fun routeOpensThePageAPendingWithdrawalBlocksAnotherAndTheMoneyGoesToTheBalance() {
        // withDrawAmount "0.01" is a withdrawal in progress. Submit is disabled and the
        // in-progress message is shown, even with canWithdraw true and 3 tries left.
        val activity = open(mapOf("amount" to "12.50", "canWithdraw" to true, "withDrawAmount" to "0.01", "remainWithdrawTime" to 3))
        assertEquals("12.50", activity.findViewById<TextView>(R.id.redPacketMoney).text.toString())
        assertFalse(activity.findViewById<View>(R.id.redPacketToSubmit).isEnabled)
        assertEquals(app.getString(R.string.my_red_packet_withdraw_deposit_ing), activity.findViewById<TextView>(R.id.redPacketMsg).text.toString())

        activity.findViewById<View>(R.id.redPacketToBalance).performClick()
        // Two dialogs are confirmed in turn, both with the same button text.
        clickInLatestDialog(app.getString(R.string.my_red_packet_sure))
        clickInLatestDialog(app.getString(R.string.my_red_packet_sure))
        // The transfer request writes "balance" into standIn.state, and the value must be the
        // whole packet amount.
        waitUntil { standIn.state["balance"] != null }
        assertEquals("12.50", standIn.state["balance"])
        waitUntil { activity.findViewById<TextView>(R.id.redPacketMoney).text.toString() == "0.00" }
        // After the transfer, the page starts TurnToWalletCommitSuccessActivity and disables a
        // second transfer.
        assertEquals(TurnToWalletCommitSuccessActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(activity.findViewById<View>(R.id.redPacketToBalance).isEnabled)
    }

    /** Before the red packet info has come (here it never does), the withdrawal cannot be tapped. */
    @Test
    fun withdrawalIsOffUntilTheInfoComes() {
        // A gateway stopped right after starting leaves a URL that nothing answers, so the info
        // never arrives.
        System.setProperty("cytavel.gateway.url", GatewayStandIn().start().also { it.stop() }.url)
        HelloRouter.init()
        HelloRouter.navigate(app, "/user/redPacket")
        val activity = Robolectric.buildActivity(KtRedPacketActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.findViewById<View>(R.id.redPacketToSubmit).isEnabled)
    }

    @Test
    fun noWithdrawalLeftThisMonthTurnsWithdrawalOffEvenWhenAllowed() {
        // remainWithdrawTime 0 disables submit even though canWithdraw is true; the balance
        // transfer stays enabled for the amount 3.
        val activity = open(mapOf("amount" to "3", "canWithdraw" to true, "withDrawAmount" to "0.00", "remainWithdrawTime" to 0))
        assertFalse(activity.findViewById<View>(R.id.redPacketToSubmit).isEnabled)
        assertEquals(app.getString(R.string.my_red_packet_msg_beyond), activity.findViewById<TextView>(R.id.redPacketMsg).text.toString())
        assertTrue(activity.findViewById<View>(R.id.redPacketToBalance).isEnabled)
    }

    @Test
    fun withdrawalOpensForACertifiedUserWithTheWholeAmountAndSendsOthersToCertification() {
        // An empty withDrawAmount means no withdrawal is pending. The message is formatted with
        // lowerLimitAmount "1" and the count 2.
        val activity = open(mapOf("amount" to "3", "canWithdraw" to true, "withDrawAmount" to "", "remainWithdrawTime" to 2, "lowerLimitAmount" to "1"))
        assertEquals(app.getString(R.string.my_red_packet_msg, "1", 2), activity.findViewById<TextView>(R.id.redPacketMsg).text.toString())
        val submit = activity.findViewById<View>(R.id.redPacketToSubmit)
        assertTrue(submit.isEnabled)

        // With no "withdrawAuth" entry set, the tap is expected to start AutonymFastActivity,
        // checked by its class name string.
        submit.performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("com.cytavel.userbundle.business.autonym.system.AutonymFastActivity", shadowOf(activity).nextStartedActivity.component!!.className)

        // Once standIn reports a certified user, the same tap opens UserWithdrawalActivity. The
        // open type is certificateType "1" and the maximum is the whole amount "3".
        standIn.state["withdrawAuth"] = mapOf("certified" to true, "certificateType" to "1", "firstSixOfIdCard" to "110101")
        submit.performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val withdrawal = shadowOf(activity).nextStartedActivity
        assertEquals(UserWithdrawalActivity::class.java.name, withdrawal.component!!.className)
        assertEquals("1", withdrawal.getStringExtra("user_open_withdraw_type"))
        assertEquals("3", withdrawal.getStringExtra("user_withdrawal_max_amount"))
    }
}
