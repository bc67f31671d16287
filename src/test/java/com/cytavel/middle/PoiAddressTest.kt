/*
 * Covers the address side of the poi bundle against a GatewayStandIn whose URL setUp sets as a
 * system property. Tests cover the router screen handing off to the Flutter common address page
 * and HitchRepo calls made signed out and signed in. Others cover DefaultPoiChangerListener saving
 * a picked home or company, SearchAddrActivity's round trip through the Flutter search, and
 * PoiCommonAddressView with its presenter. setUp loads PoiActions and initialises the database,
 * utilcode and FetchManager. tearDown stops the server and clears both copies of the token. signIn
 * writes the token to the database and to FetchProxy.
 */
package com.cytavel.middle

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cytavel.majia.R
import com.blankj.utilcode.util.Utils
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.PoiActions
import com.cytavel.dbbundle.DBHelper
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.gateway.FetchManager
import com.cytavel.middle.ph_car_middle_bundle.flutter.PuHuiFlutterActivity
import com.cytavel.middle.poi_bundle.bizsupport.DefaultPoiChangerListener
import com.cytavel.middle.poi_bundle.manager.model.repo.HitchRepo
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchResultItem
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchType
import com.cytavel.middle.poi_bundle.search.model.PoiChangerListener
import com.cytavel.middle.poi_bundle.search.model.PoiModuleConfig
import com.cytavel.middle.poi_bundle.search.view.SearchAddrActivity
import com.cytavel.middle.poi_bundle.searchaddress.model.ActionType
import com.cytavel.middle.poi_bundle.searchaddress.model.HistoryDestinationInfo
import com.cytavel.middle.poi_bundle.searchaddress.model.PoiCommonAddressInfo
import com.cytavel.middle.poi_bundle.searchaddress.presenter.PoiCommonAddrPresenter
import com.cytavel.middle.poi_bundle.searchaddress.view.PoiCommonAddressView
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchResultParams
import com.idlefish.flutterboost.containers.BoostFlutterActivity
import com.cytavel.middle.poi_bundle.searchaddress.model.api.PoiCommonAddressRequest
import com.cytavel.middle.poi_bundle.searchaddress.view.PoiRouterActivity
import com.cytavel.networking.http.core.FetchProxy
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PoiAddressTest {
    /**
     * Started as the test instance is built, once per test method since JUnit makes a new instance
     * for each, and stopped in tearDown.
     */
    private val standIn = GatewayStandIn().start()

    @Before
    fun setUp() {
        PoiActions.load()
        val app = RuntimeEnvironment.getApplication()
        DBHelper.init(app)
        // The Flutter address cache is written through utilcode's application, kept from whichever test set it.
        Utils.init(app)
        FetchManager.getInstance().init(app)
        // Points the gateway client at this test's server.
        System.setProperty("cytavel.gateway.url", standIn.url)
    }

    @After
    fun tearDown() {
        standIn.stop()
        // Both the in-memory token and the stored login are cleared so the next test starts
        // without either.
        FetchProxy.config.authInfo.token = null
        DBAccessor.getInstance().userAccessor.clearToken()
    }

    @Test
    fun routerPageHandsItsParamsToTheFlutterCommonAddressPage() {
        // The portal map holds a null value that must not reach the Flutter page; only sceneType
        // arrives in its url params.
        val router = Robolectric.buildActivity(PoiRouterActivity::class.java,
            Intent().putExtra("poi_router_portal_param_extra", hashMapOf("sceneType" to "2", "empty" to null))).create().get()
        // The router has already finished itself during create, after starting the next screen.
        assertTrue(router.isFinishing)
        val next = shadowOf(router).nextStartedActivity
        assertEquals(PuHuiFlutterActivity::class.java.name, next.component?.className)
        assertEquals("/poi_search/common_address_new_page", next.getStringExtra("url"))
        assertEquals(mapOf("sceneType" to "2"), Robolectric.buildActivity(PuHuiFlutterActivity::class.java, next).create().get().getUrlParams())
    }

    private fun signIn() {
        // Login JSON for guid g1, user u1 and token t1; u1 is also part of the Flutter cache key
        // checked later.
        DBAccessor.getInstance().userAccessor.updateLoginInfo("{\"guid\":\"g1\",\"userId\":\"u1\",\"token\":\"t1\"}")
        FetchProxy.config.authInfo.token = "t1"
    }

    @Test
    fun commonAndHistoryAddressesGoThroughTheGatewayOnlyWhenSignedIn() = runBlocking {
        // Signed out, the repo returns code 103.
        assertEquals(103, HitchRepo.getCommonAddress(PoiCommonAddressRequest()).code)

        signIn()
        // Only shortAddr is checked; lat is given as a string.
        standIn.state["homeAddress"] = mapOf("shortAddr" to "Home st", "lat" to "31.2")
        val common = HitchRepo.getCommonAddress(PoiCommonAddressRequest()).data!!
        assertEquals("Home st", common.homeAddress?.shortAddr)
        assertNull(common.companyAddress)
        // No gray entry is set in state, so loadAddressGray returns no data.
        assertNull(HitchRepo.loadAddressGray().data)

        // The second argument is the business name, passed as the string 5.
        HitchRepo.setHistoryDestination(arrayListOf(HistoryDestinationInfo().apply { name = "Mall" }), "5")
        assertTrue((standIn.state["historyDestinations"] as List<*>).single().toString().contains("\"name\":\"Mall\""))
    }

    @Test
    fun pickedHomeGoesToHistoryAndHomeButOnlyToTheFlutterCacheWhileAddressSyncIsPending() = runBlocking {
        signIn()
        var reloads = 0
        val item = SearchResultItem(addr = "1 Main Rd", detailAddr = "Home st", poiLon = "121.4", poiLat = "31.2", poiId = "p1")
        // coroutineScope waits for the work the listener launches in this scope before the
        // assertions run.
        coroutineScope {
            DefaultPoiChangerListener(SearchType.HOME.type, this).apply { setCallback { reloads++ } }.onPoiChooseFinish(item, "5")
        }
        assertEquals("Home st", (standIn.state["homeAddress"] as Map<*, *>)["shortAddr"])
        // The reload callback ran once for this pick.
        assertEquals(1, reloads)
        assertTrue((standIn.state["historyDestinations"] as List<*>).single().toString().contains("1 Main Rd"))

        // Address sync pending: showSynchronize is true while isUploadAddress is false.
        standIn.state["addressSync"] = mapOf("showSynchronize" to true, "isUploadAddress" to false)
        coroutineScope { DefaultPoiChangerListener(SearchType.COMPANY.type, this).onPoiChooseFinish(item, "5") }
        // In this state the company address is not sent to the gateway.
        assertNull(standIn.state["companyAddress"])
        // The key joins the flutter. prefix, the user id u1 from signIn and the company suffix.
        val cached = RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", 0).getString("flutter.u1ph-address-company", null)
        // The cached entry holds the picked item's detailAddr.
        assertTrue(cached!!.contains("Home st"))
    }

    @Test
    fun searchScreenAsksTheFlutterSearchAndHandsThePickedPoiBackOnceAndToTheListener() {
        var chosen: SearchResultItem? = null
        val listener = object : PoiChangerListener {
            override fun onPoiChooseFinish(searchResultItem: SearchResultItem?, businessName: String?) { chosen = searchResultItem }
            override fun onPoiItemClick(searchResultItem: SearchResultItem?) = false
        }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Page type 2 is expected to open the Flutter search directly, while page type 0 in the
        // map pick tests opens a map first.
        SearchAddrActivity.start(host, PoiModuleConfig.Builder().setBusinessName(5).setSearchType(SearchType.HOME.type).setPageType(2).setPoiChangerListener(listener).build())
        val start = shadowOf(host).nextStartedActivity
        val screen = Robolectric.buildActivity(SearchAddrActivity::class.java, start).create().get()
        val search = shadowOf(screen).nextStartedActivityForResult
        assertEquals(PuHuiFlutterActivity::class.java.name, search.intent.component?.className)
        assertEquals(3, (search.intent.getSerializableExtra("url_param") as BoostFlutterActivity.SerializableMap).map!!["searchType"])

        val item = SearchResultItem(addr = "1 Main Rd", detailAddr = "Home st")
        // A SEARCH_FINISH action carrying the item ends the screen and goes both into its result
        // intent and to the listener.
        shadowOf(screen).receiveResult(search.intent, Activity.RESULT_OK, Intent().putExtra("key.search.result.params",
            SearchResultParams().apply { action = ActionType.SEARCH_FINISH.type; searchResult = item }))
        assertTrue(screen.isFinishing)
        assertEquals(item, shadowOf(screen).resultIntent.getSerializableExtra("key.search.result"))
        assertEquals(item, chosen)
        // The config is handed over once: the same launch again closes at once.
        assertTrue(Robolectric.buildActivity(SearchAddrActivity::class.java, start).create().get().isFinishing)
    }

    @Test
    fun commonAddressRowShowsSavedAndPlaceholderEntriesAndOpensTheMatchingPage() {
        signIn()
        standIn.state["homeAddress"] = mapOf("shortAddr" to "Home st")
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val row = PoiCommonAddressView(host)
        // Starts loading; the adapter fills asynchronously, hence the polling loop below.
        row.onRefreshData(emptyMap(), 1)
        @Suppress("UNCHECKED_CAST")
        val adapter = row.findViewById<RecyclerView>(R.id.rvCommonAddress).adapter as BaseQuickAdapter<PoiCommonAddressInfo, *>
        // Polls up to three seconds, 10 ms at a time, until the adapter has rows.
        val end = System.currentTimeMillis() + 3000
        while (adapter.data.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        val app = RuntimeEnvironment.getApplication()
        // The saved home comes first, followed by the prompt strings for an unset company and
        // starred address.
        assertEquals(listOf("Home st", app.getString(R.string.poi_set_company_address), app.getString(R.string.poi_set_star_address)),
            adapter.data.map { it.shortAddr })
        // set marks which rows hold a saved address.
        assertEquals(listOf(true, false, false), adapter.data.map { it.set })

        val presenter = PoiCommonAddrPresenter(host, row)
        // The unset company row opens the native search screen, while the starred placeholder row
        // opens the Flutter common address page.
        presenter.onAddressClick(adapter.data[1])
        assertEquals(SearchAddrActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
        presenter.onAddressClick(adapter.data[2])
        assertEquals("/poi_search/common_address_new_page", shadowOf(host).nextStartedActivity.getStringExtra("url"))
    }
}
