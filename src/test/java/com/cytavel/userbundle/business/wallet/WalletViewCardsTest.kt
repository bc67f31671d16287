/*
 * Robolectric tests that render the wallet page from module lists served through GatewayStandIn
 * and check what its header, asset and top-entry cards show. openWallet does the setup for every
 * test: it loads the engine actions, points FetchManager at the standIn URL and stores the given
 * modules under the "lego.WALLET_V3" state key. It then attaches a WalletFragment to a bare
 * FragmentActivity and pumps the main looper until the fragment's card manager holds as many
 * modules as were passed. Each test then searches the returned decor view for texts and views.
 */
package com.cytavel.userbundle.business.wallet

import android.os.Looper
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.backend.EnginesActions
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.findText
import com.cytavel.gateway.FetchManager
import com.cytavel.majia.R
import com.cytavel.userbundle.business.wallet.home.b.WalletFragment
import com.cytavel.userbundle.business.wallet.homev2.util.isWalletPrivacyHidden
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WalletViewCardsTest {
    /**
     * Started as the test object is built, and JUnit builds a new object per test, so each test
     * gets its own running instance, which tearDown stops.
     */
    private val standIn = GatewayStandIn().start()

    @After
    fun tearDown() = standIn.stop()

    private fun openWallet(vararg modules: Map<String, Any?>): ViewGroup {
        EnginesActions.load()
        FetchManager.getInstance().init(RuntimeEnvironment.getApplication())
        // Written before the fragment is added, and adding the fragment is the point from which
        // the wallet page loads in this helper.
        System.setProperty("cytavel.gateway.url", standIn.url)
        standIn.state["lego.WALLET_V3"] = modules.toList()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = WalletFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Polls for up to 5000 ms. Each pass runs pending main-looper work, then sleeps 20 ms so
        // background work can post its result. With two modules the loop ends once
        // getModuleCount() reaches 2. On the deadline it simply stops, and the assertions report
        // the failure.
        val end = System.currentTimeMillis() + 5000
        while (fragment.lego!!.cardManager.getModuleCount() < modules.size && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Runs any main-looper work left after the loop, including when the loop stopped on the
        // deadline.
        shadowOf(Looper.getMainLooper()).idle()
        return activity.window.decorView as ViewGroup
    }

    @Test
    fun headerEyeMasksEveryFigureAndIsRemembered() {
        val page = openWallet(mapOf("key" to "wallet_header", "moduleData" to
            mapOf("balance" to "8.00", "coupon" to "3", "bonus" to "12", "bonusSubtitle" to "得10.5元和3个")))
        assertNotNull(findText(page, "8.00"))
        val balance = page.findViewById<ViewGroup>(R.id.user_wallet_dsl_header_card_balance_moneyview)
        (balance.getChildAt(1) as ViewGroup).getChildAt(1).performClick()
        assertNull(findText(page, "8.00"))
        // After the click the plain balance is gone and each number in the subtitle is masked:
        // "得10.5元和3个" becomes "得****元和****个", and the decimal 10.5 is replaced whole by four
        // stars.
        assertNotNull(findText(page, "得****元和****个"))
        // The hidden state is read back from the context rather than the view, which is what keeps
        // it beyond this page.
        assertTrue(page.context.isWalletPrivacyHidden())
    }

    @Test
    fun assetAndTopEntryCardsFillFromTheModuleData() {
        val page = openWallet(
            mapOf("key" to "wallet_asset", "moduleData" to mapOf("balance" to "8.00", "rideCard" to -1,
                "customerPit1" to mapOf("title" to "Loans", "leftContent" to "¥", "rightContent" to "100"))),
            mapOf("key" to "wallet_top_enter", "moduleData" to mapOf("cornerMarkMaxShowNum" to 1,
                "tool" to listOf(mapOf("guid" to "g-scan", "gridName" to "Scan", "deepLink" to "/scan"),
                    mapOf("guid" to "g-card", "gridName" to "Cards", "deepLink" to "/cards")),
                "cornerMark" to listOf(mapOf("guid" to "m1", "gridGuid" to "card", "resourceType" to 2))))
        )
        // customerPit1's left and right content are expected joined as "¥100", and rideCard -1 as
        // "-".
        assertNotNull(findText(page, "¥100"))
        assertNotNull(findText(page, "-"))
        val entries = page.findViewById<RecyclerView>(R.id.user_wallet_dsl_topenter_card_rv)
        // Each of the two tool entries becomes one adapter item.
        assertEquals(2, entries.adapter!!.itemCount)
        assertNotNull(findText(entries, "Cards"))
        // Position 1 is the "Cards" tool. With the corner mark whose gridGuid is "card" and
        // cornerMarkMaxShowNum 1, its badge is expected to be visible.
        val badge = entries.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.view.View>(R.id.badgeIv)
        assertEquals(android.view.View.VISIBLE, badge.visibility)
    }
}
