/*
 * Drives the Lego page engine under Robolectric against a GatewayStandIn gateway. A page keyed
 * "me" on a LegoRecyclerView first shows the preset modules handed to start. It then swaps them
 * for the modules the gateway answers for "lego.me" and writes those to a cache file, which a
 * second page reads before any answer. Other tests check how CardViewAdapter packs card and
 * adapter ids into view types, how a LoadMoreCard counts pages, and how ModuleLifeCircleProtect
 * keeps error counts with times in shared preferences.
 */
package com.cytavel.library.lego

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.backend.EnginesActions
import com.cytavel.backend.GatewayStandIn
import com.cytavel.gateway.FetchManager
import com.cytavel.library.lego.api.model.ModuleEntity
import com.cytavel.library.lego.core.AbstractLayoutBinder
import com.cytavel.library.lego.core.CardViewAdapter
import com.cytavel.library.lego.core.LayoutModel
import com.cytavel.library.lego.core.LayoutViewAdapter
import com.cytavel.library.lego.core.LegoRecyclerView
import com.cytavel.library.lego.engine.CacheConfig
import com.cytavel.library.lego.engine.Lego
import com.cytavel.library.lego.engine.LegoCallback
import com.cytavel.library.lego.helper.DynamicCard
import com.cytavel.library.lego.helper.DynamicLinearCard
import com.cytavel.library.lego.helper.SimpleViewHolder
import com.cytavel.library.lego.service.api.PlatformDataProviderV2
import com.cytavel.library.lego.support.LegoFooter
import com.cytavel.library.lego.support.ModuleLifeCircleProtect
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LegoTest {
    /**
     * Built with each test instance, so every test method gets its own gateway, and tearDown stops
     * it.
     */
    private val standIn = GatewayStandIn().start()
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun tearDown() = standIn.stop()

    /**
     * Polls check for up to 5000 ms, idling the main looper between tries so posted callbacks run,
     * with a 20 ms sleep for background work. The final assert fails the test if check is still
     * false at the deadline.
     */
    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(check())
    }

    private fun legoPage(cacheConfig: CacheConfig, provider: PlatformDataProviderV2?): Lego {
        // The footer is set before the builder sees the list; the test expects it as the module
        // keyed "_footer" after the page modules.
        val list = LegoRecyclerView(activity).apply { mFooter = LegoFooter(this) }
        // A null provider skips setDataProvider, leaving the builder with whatever it has by
        // default.
        return Lego.Builder(list).setPageKey("me").setCacheConfig(cacheConfig)
            .apply { provider?.let { setDataProvider(it) } }.build()
    }

    @Test
    fun legoShowsPresetModulesThenNetworkModulesAndCachesThem() {
        // The actions, the fetch client and the gateway url property are all set before start,
        // which triggers the network load.
        EnginesActions.load()
        FetchManager.getInstance().init(RuntimeEnvironment.getApplication())
        System.setProperty("cytavel.gateway.url", standIn.url)
        // The gateway answers lego.me with one module of type 2 marked needCache, expected later
        // as a DynamicCard and as the content of the cache file.
        standIn.state["lego.me"] = listOf(mapOf("moduleKey" to "net", "moduleType" to 2, "needCache" to true, "moduleData" to mapOf("k" to "v")))
        val ready = ArrayList<String>()
        val callback = object : LegoCallback {
            override fun onLoadStart() {}
            override fun onError(errorCode: Int, errorMessage: String?) { ready.add("error $errorCode") }
            override fun onRendered() {}
            override fun onFinish() {}
            override fun onDataReady() { ready.add("ready") }
        }
        // Type 3 gives a DynamicLinearCard whose itemCount follows the length of the items list, 2
        // here.
        val preset = ModuleEntity("preset", moduleData = hashMapOf("moduleTitle" to "T", "items" to listOf(mapOf("a" to 1), mapOf("a" to 2)))).apply { moduleType = 3 }
        // CacheConfig(false) reads no cache, so right after start only the preset module and the
        // footer are on the list.
        val lego = legoPage(CacheConfig(false), PlatformDataProviderV2(activity)).start(mutableListOf(preset), callback)

        val cards = lego.cardManager
        val linear = cards.findModule("preset") as DynamicLinearCard
        assertEquals(2, linear.itemCount)
        assertEquals(listOf("preset", "_footer"), (0 until cards.getModuleCount()).map { cards.getModuleAt(it)!!.key })
        // header, two items, footer
        assertEquals(4, cards.parentView.adapter!!.itemCount)

        // onDataReady marks the network modules replacing the preset ones; an error would add
        // "error <code>" instead and fail the equality below.
        waitFor { ready.isNotEmpty() }
        assertEquals(listOf("ready"), ready)
        // The network answer replaces the preset module rather than adding to it.
        assertNull(cards.findModule("preset"))
        assertTrue(cards.findModule("net") is DynamicCard)
        assertEquals(listOf("net", "_footer"), (0 until cards.getModuleCount()).map { cards.getModuleAt(it)!!.key })

        // The next start of the page shows the cached module before any answer.
        val file = java.io.File(activity.filesDir, "lego/hb_lego_cache_me")
        // The cache is written in the background, so wait for the file before building the second
        // page.
        waitFor { file.exists() }
        // CacheConfig(true, false) with no provider and no callback: the net module can only come
        // from the file written above.
        val cached = legoPage(CacheConfig(true, false), null).start(null, null)
        assertTrue(cached.cardManager.findModule("net") is DynamicCard)
    }

    /**
     * Minimal binder whose raw view type per position comes straight from the types list.
     */
    private class Binder(val types: List<Int>) : AbstractLayoutBinder() {
        override fun getItemCount() = types.size
        override fun getMultiViewType(position: Int) = types[position]
        override fun onCreateViewHolder(viewType: Int): RecyclerView.ViewHolder = SimpleViewHolder(View(RuntimeEnvironment.getApplication()))
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, viewType: Int) {}
    }

    @Test
    fun viewTypesCarryTheCardAndAdapterIds() {
        // Card id 2 and adapter id 3 pin uniqueId at 23000, and each view type is uniqueId plus
        // the raw type, so 5 gives 23005 and 95 gives 23099.
        val adapter = CardViewAdapter(Binder(listOf(5, 95)), 2, 3, LayoutModel(), null, "k")
        assertEquals(23000, adapter.uniqueId)
        assertEquals(23005, adapter.getItemViewType(0))
        // A type outside 0..90 becomes the empty type 99.
        assertEquals(23099, adapter.getItemViewType(1))
        // The static decoders read the card and adapter ids back out of a packed view type.
        assertEquals(2, LayoutViewAdapter.getCardIdOf(23005))
        assertEquals(3, LayoutViewAdapter.getAdapterIdOf(23005))
    }

    /**
     * Exposes curPage so the test can read the page counter kept by LoadMoreCard.
     */
    private class Pages : LoadMoreCard() {
        val page get() = curPage
        override fun layout() = LayoutModel()
        override fun getItemCount() = 0
        override fun onCreateViewHolder(viewType: Int): RecyclerView.ViewHolder = SimpleViewHolder(View(RuntimeEnvironment.getApplication()))
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, viewType: Int) {}
    }

    @Test
    fun loadMoreCardCountsPages() {
        val card = Pages()
        card.onCreate()
        assertEquals(1, card.page)
        // Each completed load moves on a page: refreshComplete goes from 1 to 2, and loadEnd after
        // loadMore from 2 to 3.
        card.refreshComplete()
        assertEquals(2, card.page)
        assertTrue(card.canLoadMore)
        card.loadMore()
        card.loadEnd()
        assertEquals(3, card.page)
        // Ending with no more data keeps the page at 3 and turns canLoadMore off; refresh then
        // goes back to page 1.
        card.loadEndWithNoMoreData()
        assertEquals(3, card.page)
        assertFalse(card.canLoadMore)
        card.refresh()
        assertEquals(1, card.page)
    }

    @Test
    fun moduleErrorsAreCountedAsCountAndTime() {
        // Errors live in the preferences file Lego_<pageKey>_Exception, under the key
        // <moduleKey>_Exception<code>, as "count|timeMillis".
        val prefs = activity.getSharedPreferences("Lego_me_Exception", Context.MODE_PRIVATE)
        val protect = ModuleLifeCircleProtect(activity, "banner", "me")
        protect.recordError(2, null)
        protect.recordError(2, null)
        // Two records of code 2 within the day give count 2 and a time close to now.
        val (count, time) = prefs.getString("banner_Exception2", "")!!.split("|")
        assertEquals("2", count)
        assertTrue(System.currentTimeMillis() - time.toLong() < 5000)
        // A record older than a day starts again at 1.
        prefs.edit().putString("banner_Exception2", "5|0").commit()
        protect.recordError(2, null)
        assertTrue(prefs.getString("banner_Exception2", "")!!.startsWith("1|"))
        // clearFatalErrors removes the code 2 key; the code 3 key is removed by clearNormalErrors
        // instead.
        protect.clearFatalErrors()
        assertFalse(prefs.contains("banner_Exception2"))
        // A load that ends well clears the recorded load errors.
        protect.recordError(3, null)
        protect.clearNormalErrors()
        assertFalse(prefs.contains("banner_Exception3"))
    }
}
