/*
 * Attaches WalletFragment to a bare FragmentActivity after seeding the gateway's "lego.WALLET_V3"
 * entry with an asset module and a bank weal module. The test then polls the fragment's card
 * manager until the bank module exists and checks that both modules were built with their card
 * types and item counts.
 */
package com.cytavel.userbundle.business.wallet

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.cytavel.backend.EnginesActions
import com.cytavel.backend.GatewayStandIn
import com.cytavel.gateway.FetchManager
import com.cytavel.userbundle.business.wallet.home.b.WalletFragment
import com.cytavel.userbundle.business.wallet.homev2.card.WalletAssetDSLCard
import com.cytavel.userbundle.business.wallet.homev2.card.WalletDslBankWealCard
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WalletFragmentTest {
    private val standIn = GatewayStandIn().start()

    @After
    fun tearDown() = standIn.stop()

    @Test
    fun walletTabShowsTheGatewaysModules() {
        EnginesActions.load()
        FetchManager.getInstance().init(RuntimeEnvironment.getApplication())
        System.setProperty("cytavel.gateway.url", standIn.url)
        // The asset module's dslUrl is empty; it is still expected to become a WalletAssetDSLCard.
        standIn.state["lego.WALLET_V3"] = listOf(
            mapOf("key" to "wallet_asset_new", "name" to "asset", "moduleData" to mapOf("balance" to "8.00"), "dslUrl" to ""),
            mapOf("key" to "wallet_bank_weal", "name" to "bank", "moduleData" to mapOf("url" to "https://bank.example/more"))
        )
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = WalletFragment()
        // commitNow runs the fragment's view setup now, so fragment.lego is expected to be
        // non-null on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        val cards = fragment.lego!!.cardManager
        // Five-second deadline: each pass idles the main looper and sleeps 20 ms until the bank
        // module has been built.
        val end = System.currentTimeMillis() + 5000
        while (cards.findModule("wallet_bank_weal") == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val card = cards.findModule("wallet_asset_new")
        assertTrue(card is WalletAssetDSLCard)
        // Two modules, one for each seeded entry.
        assertEquals(2, cards.getModuleCount())
        // The bank module's url is expected to yield one item.
        assertEquals(1, (cards.findModule("wallet_bank_weal") as WalletDslBankWealCard).getItemCount())
    }
}
