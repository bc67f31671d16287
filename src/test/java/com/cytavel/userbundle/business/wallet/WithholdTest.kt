/*
 * Robolectric test of the withhold screen behind a signed-in gateway rule that loads the wallet
 * and payment actions. The state map lists the agreements and the signed scenes. The test opens
 * the activity and waits for the first row's action to read "关闭". It then closes the agreement
 * through its confirm dialog and checks that signedScenes became empty and that the row reloaded
 * to "开通".
 */
package com.cytavel.userbundle.business.wallet

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.backend.PaymentsActions
import com.cytavel.backend.SignedInGateway
import com.cytavel.backend.UserWalletActions
import com.cytavel.backend.waitUntil
import com.cytavel.majia.R
import com.cytavel.userbundle.business.wallet.withhold.WithholdActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WithholdTest {
    @get:Rule
    val gateway = SignedInGateway { UserWalletActions.load(); PaymentsActions.load() }

    /**
     * Yields null while row 0 has no view holder yet, so waitUntil keeps polling instead of
     * throwing.
     */
    private fun actionText(list: RecyclerView) =
        list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.withhold_item_action)?.text?.toString()

    @Test
    fun closingAnOpenAgreementUnsignsItAndReloads() {
        gateway.standIn.state["withholds"] = listOf(mapOf("type" to "TRAIN", "name" to "Train"))
        // Being signed for "TRAIN" is what makes the row offer "关闭". The test ends expecting this
        // key to hold an empty list.
        gateway.standIn.state["signedScenes"] = mutableListOf("TRAIN")
        val activity = Robolectric.buildActivity(WithholdActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.withhold_list)
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        waitUntil { actionText(list) == "关闭" }
        assertEquals("关闭", actionText(list))

        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.withhold_item_action).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails unless exactly one fragment, the confirm dialog, was added by the click.
        val dialog = activity.supportFragmentManager.fragments.single()
        dialog.requireView().findViewById<TextView>(R.id.withhold_dialog_positive).performClick()
        waitUntil { gateway.standIn.state["signedScenes"] == emptyList<String>() }
        assertEquals(emptyList<String>(), gateway.standIn.state["signedScenes"])
        // Advances the clock before polling so the reload that follows the unsigning can run.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        waitUntil { actionText(list) == "开通" }
        assertEquals("开通", actionText(list))
    }
}
