package com.cytavel.pegasus

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.backend.AdsActions
import com.cytavel.backend.EnginesActions
import com.cytavel.backend.GatewayStandIn
import com.cytavel.gateway.FetchManager
import com.cytavel.majia.R
import com.cytavel.pegasus.ecommerce.ECommerceHomeListCardV2
import com.cytavel.pegasus.ecommerce.ECommerceHomeNewListView
import com.google.android.material.tabs.TabLayout
import com.cytavel.userbundle.business.wallet.home.b.WalletFragment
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
class ECommerceWalletCardTest {
    private val standIn = GatewayStandIn().start()

    @After
    fun tearDown() = standIn.stop()

    private fun waitFor(list: () -> RecyclerView? = { null }, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            list()?.run { measure(0, 0); layout(0, 0, 1080, 4000) }
            Thread.sleep(20)
        }
    }

    private fun openWallet(vararg modules: String): Pair<FragmentActivity, WalletFragment> {
        EnginesActions.load()
        AdsActions.load()
        FetchManager.getInstance().init(RuntimeEnvironment.getApplication())
        System.setProperty("cytavel.gateway.url", standIn.url)
        standIn.state["lego.WALLET_V3"] = modules.map { mapOf("key" to it, "name" to "goods") }
        standIn.state["mallGoods"] = (1..3).map { mapOf("skuId" to "s$it", "itemName" to "goods $it", "finalPrice" to 9.5) }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = WalletFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity to fragment
    }

    @Test
    fun walletGoodsModuleIsTheMallFeedCardAndShowsTheGoods() {
        val (activity, fragment) = openWallet("goods_flow_android")

        val cards = fragment.lego!!.cardManager
        waitFor { (cards.findModule("goods_flow_android") as? ECommerceHomeNewListView)?.getItemCount() == 3 }
        val card = cards.findModule("goods_flow_android")
        assertTrue("module: $card of ${cards.getModuleCount()}", card is ECommerceHomeNewListView)
        assertEquals(3, (card as ECommerceHomeNewListView).getItemCount())

        val list = activity.findViewById<RecyclerView>(R.id.walletLegoView)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        val titles = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.e_commerce_item_title)?.text?.toString() }
        assertEquals(listOf("goods 1", "goods 2", "goods 3"), titles)
    }

    @Test
    fun tabbedMallCardShowsBrandVenuesFirstAndTheGoodsOnTheOtherTab() {
        standIn.state["venues"] = (1..2).map { mapOf("brand" to "b$it") }
        val (activity, fragment) = openWallet("goods_flow_android_v2")
        val cards = fragment.lego!!.cardManager
        val list = { activity.findViewById<RecyclerView>(R.id.walletLegoView) }
        waitFor(list) { (cards.findModule("goods_flow_android_v2") as? ECommerceHomeListCardV2)?.getItemCount() == 2 }
        val card = cards.findModule("goods_flow_android_v2") as ECommerceHomeListCardV2
        assertEquals(2, card.getItemCount())
        assertEquals(null, card.getVisibleLoadMoreSubBinder())

        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        waitFor(list) { card.getVisibleLoadMoreSubBinder()?.getItemCount() == 3 }
        assertEquals(0, card.getItemCount())
        assertEquals(3, card.getVisibleLoadMoreSubBinder()?.getItemCount())
    }
}
