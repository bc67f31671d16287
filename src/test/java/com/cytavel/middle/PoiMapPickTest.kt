/*
 * Tests the map pick that SearchAddrActivity opens when the page type is 0. openPick starts the
 * search screen for a result, and that screen in turn starts SearchAddrMapActivity for a result.
 * The test builds the map screen from the captured intent and feeds its result back with
 * receiveResult. The map engine is replaced by an AMap built over a proxy IAMap so a camera change
 * can be driven by hand. The presenter is taken from its lazy delegate field. A second part checks
 * that the older searchaddress pick stays open across pause and resume and answers back press with
 * a cancel action.
 */
package com.cytavel.middle

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.ServiceSettings
import com.autonavi.amap.mapcore.interfaces.IAMap
import com.cytavel.backend.EcoPayPhoneActions
import com.cytavel.backend.SignedInGateway
import com.cytavel.backend.waitUntil
import com.cytavel.majia.R
import com.cytavel.middle.ph_car_middle_bundle.flutter.PuHuiFlutterActivity
import com.cytavel.middle.poi_bundle.search.model.PoiCityInfo
import com.cytavel.middle.poi_bundle.search.model.PoiModuleConfig
import com.cytavel.middle.poi_bundle.search.presenter.SearchAddrMapPresenterImpl
import com.cytavel.middle.poi_bundle.search.view.SearchAddrActivity
import com.cytavel.middle.poi_bundle.search.view.SearchAddrMapActivity
import com.cytavel.middle.poi_bundle.searchaddress.model.ActionType
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchResultItem
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchResultParams
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchType
import com.idlefish.flutterboost.containers.BoostFlutterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import com.cytavel.middle.poi_bundle.searchaddress.view.SearchAddrMapActivity as OldSearchAddrMapActivity

@RunWith(RobolectricTestRunner::class)
class PoiMapPickTest {
    @get:Rule
    val gateway = SignedInGateway { EcoPayPhoneActions.load() }

    /**
     * Target point, zoom 17, no tilt or bearing; serves both as the engine's reported camera and
     * as the camera change event.
     */
    private val centre = CameraPosition(LatLng(30.25, 120.15), 17f, 0f, 0f)

    /** An AMap whose engine reports its camera at [centre]. */
    private fun map(): AMap = AMap::class.java.getDeclaredConstructor(IAMap::class.java).apply { isAccessible = true }
        .newInstance(Proxy.newProxyInstance(IAMap::class.java.classLoader, arrayOf(IAMap::class.java)) { _, m, _ ->
            if (m.name == "getCameraPosition") centre else if (m.returnType == java.lang.Boolean.TYPE) false else null
        })

    /** The search screen for [config] and the map pick it opened first (page type 0). */
    private fun openPick(config: PoiModuleConfig): Pair<SearchAddrActivity, android.content.Intent> {
        // A plain host starts the search screen with request code 7, and the screen is built from
        // the intent it started.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        SearchAddrActivity.startForResultCarpool(host, 7, config)
        val screen = Robolectric.buildActivity(SearchAddrActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).create().get()
        // With page type 0 the search screen's first launch is the map pick, which is asserted
        // before returning.
        val pick = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(SearchAddrMapActivity::class.java.name, pick.component?.className)
        return screen to pick
    }

    @Test
    fun mapPickOpensFromTheSearchScreenAndHandsBackTheReverseGeocodedPoi() {
        gateway.standIn.state["poiLbsSecrets"] = mapOf("YOUR_MAP_APP_KEY" to "YOUR_MAP_APP_SECRET")
        gateway.standIn.state["lbsAddresses"] = listOf(mapOf("lat" to 30.25, "lng" to 120.15, "formattedAddress" to "West Lake Road",
            "addressComponent" to mapOf("cityCode" to "0571", "city" to "Hangzhou"),
            "pois" to listOf(mapOf("id" to "p1", "location" to "120.15,30.25", "name" to "Gate", "address" to "1 Road"))))
        val (screen, pick) = openPick(PoiModuleConfig.Builder().setSearchType(SearchType.END.type).setPageType(0)
            .setPoiCityInfo(PoiCityInfo("Hangzhou", "0571", 30.25, 120.15, null)).build())
        // setup takes the map screen through its full lifecycle up to resumed.
        val map = Robolectric.buildActivity(SearchAddrMapActivity::class.java, pick).setup().get()
        // The END search type sets this confirm label.
        assertEquals("确认下车点", map.findViewById<TextView>(R.id.confirmTv).text.toString())

        // The map settles on the city's point; its centre is reverse-geocoded through the gateway.
        val presenter = (SearchAddrMapActivity::class.java.getDeclaredField("presenter\$delegate").apply { isAccessible = true }
            .get(map) as Lazy<*>).value as SearchAddrMapPresenterImpl
        presenter.setAMap(map())
        // Reporting the camera settled at centre starts the reverse geocode of that point through
        // the gateway.
        presenter.onCameraChangeFinish(centre)
        // Waits for the geocode answer; the hint then shows the poi's name.
        waitUntil { presenter.getSelectedResult() != null }
        assertEquals("Gate", map.findViewById<TextView>(R.id.mHintTv).text.toString())
        map.findViewById<View>(R.id.confirmTv).performClick()
        assertTrue(map.isFinishing)

        // Hands the map's result intent to the search screen as if the pick activity had returned
        // it.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(map).resultIntent)
        assertTrue(screen.isFinishing)
        val result = shadowOf(screen).resultIntent
        val item = result.getSerializableExtra("key.search.result") as SearchResultItem
        // The name comes from the poi and the address from formattedAddress. cityCode comes from
        // addressComponent, and lat and lng are strings.
        assertEquals(listOf("Gate", "West Lake Road", "0571", "30.25", "120.15", "p1"), listOf(item.name, item.address, item.cityCode, item.lat, item.lng, item.poiId))
        assertTrue(result.getBooleanExtra("key.search.is.from.map", false))
    }

    @Test
    fun mapsAddressBoxGoesOnToTheSearchPageAndTheOlderPickStaysOpenUntilCancelled() {
        val (screen, pick) = openPick(PoiModuleConfig.Builder().setPageType(0).build())
        val map = Robolectric.buildActivity(SearchAddrMapActivity::class.java, pick).setup().get()
        // Tapping the address box returns a result that asks for a search instead of a picked
        // point.
        map.findViewById<View>(R.id.mHintTv).performClick()
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(map).resultIntent)
        // The search screen stays open and goes on to start the Flutter search with mapAction set
        // to SEARCH_ADDRESS.
        assertFalse(screen.isFinishing)
        val search = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(PuHuiFlutterActivity::class.java.name, search.component?.className)
        assertEquals(ActionType.SEARCH_ADDRESS.type, (search.getSerializableExtra("url_param") as BoostFlutterActivity.SerializableMap).map!!["mapAction"])

        // The searchaddress pick's click handlers no longer ride on the screen's resume and pause.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ServiceSettings.updatePrivacyShow(host, true, true) // as the app does once privacy is agreed
        ServiceSettings.updatePrivacyAgree(host, true)
        // The START search type and request code 3; the older pick is built and then taken through
        // pause and resume.
        OldSearchAddrMapActivity.startForResult(host, SearchType.START.type, requestCode = 3)
        val old = Robolectric.buildActivity(OldSearchAddrMapActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).setup().pause().resume().get()
        assertFalse(old.isFinishing)
        // Back press ends the older pick, and its result params carry a SEARCH_CANCEL action.
        old.onBackPressed()
        assertTrue(old.isFinishing)
        val cancel = shadowOf(old).resultIntent.getSerializableExtra("key.search.result.params") as SearchResultParams
        assertEquals(ActionType.SEARCH_CANCEL.type, cancel.action)
    }
}
