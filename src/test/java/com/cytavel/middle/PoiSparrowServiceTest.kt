package com.cytavel.middle

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.telephony.TelephonyManager
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.MapActions
import com.cytavel.gateway.FetchManager
import com.cytavel.middle.poi_bundle.search.model.PoiChangerListener
import com.cytavel.middle.poi_bundle.search.model.PoiModuleConfig
import com.cytavel.middle.poi_bundle.search.view.SearchAddrActivity
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchResultItem
import com.cytavel.sparrow_gateway.entity.ServiceEntity
import com.cytavel.sparrow_gateway.handler.FlutterMethodChannelHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/** The Flutter pages' "poiModule" sparrow service, called through the program's channel handler. */
@RunWith(RobolectricTestRunner::class)
class PoiSparrowServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val standIn = GatewayStandIn().start()

    @After
    fun tearDown() {
        System.clearProperty("cytavel.gateway.url")
        standIn.stop()
    }

    /** Calls poiModule/[method] and waits (turning the main looper) for its answer. */
    private fun call(method: String, params: Map<String, Any?>, activity: Activity? = null): Any? {
        // Collects every reply, so that single() below can check that exactly one came back.
        val answers = mutableListOf<Any?>()
        FlutterMethodChannelHandler.performAction(app, activity, "poiModule/$method", params, ServiceEntity.Callback { answers += it })
        // The loop waits up to ten seconds. Idling the main looper runs posted callbacks, and the
        // short sleep lets background threads make progress.
        val end = System.currentTimeMillis() + 10_000
        while (answers.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // single() throws if no answer arrived before the timeout or if the callback fired more
        // than once, so both cases fail the test.
        return answers.single()
    }

    @Test
    fun hlSearchAnswersThePoisAsSearchItemsWithTheKeyword() {
        // Referencing MapActions runs its initialisation before the search is made.
        MapActions.toString()
        FetchManager.getInstance().init(app)
        System.setProperty("cytavel.gateway.url", standIn.url)
        standIn.state["lbsSecrets"] = mapOf("YOUR_APP_KEY" to "YOUR_SECRET_KEY")
        standIn.state["lbsPois"] = listOf(mapOf("id" to "p1", "name" to "南京东路站", "location" to "121.4800,31.2370"))
        val answer = call("poiSearchHL", mapOf("keyWord" to "南京", "cityCode" to "021", "lat" to 31.23, "lon" to 121.47)) as Map<*, *>
        assertEquals("南京", answer["keyWord"])
        @Suppress("UNCHECKED_CAST")
        val item = SearchResultItem.fromMap((answer["pois"] as List<Map<String, Any?>>).single())
        // The POI's location string holds lng then lat: "121.4800,31.2370" gives lat "31.237" and
        // lng "121.48" without the trailing zeros. The cityCode "021" comes from the request,
        // since the POI carries none.
        assertEquals(listOf("p1", "南京东路站", "31.237", "121.48", "021"), listOf(item.poiId, item.name, item.lat, item.lng, item.cityCode))
    }

    @Test
    fun mapClicksGoToTheOpenSearchPagesListenerOnly() {
        val clicked = mutableListOf<SearchResultItem?>()
        val listener = object : PoiChangerListener {
            override fun onPoiChooseFinish(searchResultItem: SearchResultItem?, businessName: String?) {}
            override fun onPoiItemClick(searchResultItem: SearchResultItem?) = clicked.add(searchResultItem)
        }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // start only records the intent on the host's shadow; building the page from that intent
        // below is what opens a page whose config holds the listener.
        SearchAddrActivity.start(host, PoiModuleConfig.Builder().setPageType(2).setPoiChangerListener(listener).build())
        val page = Robolectric.buildActivity(SearchAddrActivity::class.java, shadowOf(host).nextStartedActivity).create()
        val click = mapOf("clickPoiItem" to mapOf("poiId" to "p9", "detailAddr" to "外滩", "distance" to 120L))
        // While the page exists the click reaches its listener and the call answers true.
        assertEquals(true, call("onPoiItemClick", click))
        // detailAddr arrives as the item's name, and the Long 120 reads back as an Int distance.
        assertEquals(listOf("p9", "外滩", 120), clicked.map { listOf(it?.poiId, it?.name, it?.distance) }.single())
        page.destroy()
        // After the page is destroyed the same click answers false, and a map without clickPoiItem
        // answers false as well.
        assertEquals(false, call("onPoiItemClick", click))
        assertEquals(false, call("onPoiItemClick", emptyMap()))
    }

    @Test
    fun netStateIsAnsweredInThePagesCodes() {
        // The shadow lets the test set the active network directly.
        val cm = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        fun net(type: Int, subtype: Int): Any? {
            // Each call replaces the active network with a connected one of the given type and
            // subtype before asking.
            cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED))
            return call("obtainNetState", emptyMap())
        }
        // Expected in order: wifi gives 2, UMTS 5, LTE 4 and NR 6.
        assertEquals(listOf(2, 5, 4, 6), listOf(net(ConnectivityManager.TYPE_WIFI, 0),
            net(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS),
            net(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE),
            net(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR)))
        // With no active network at all the answer is 0.
        cm.setActiveNetworkInfo(null)
        assertEquals(0, call("obtainNetState", emptyMap()))
    }
}
