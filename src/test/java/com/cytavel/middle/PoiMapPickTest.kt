package com.cytavel.middle

import android.app.Activity
import android.content.Intent
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdate
import com.amap.api.maps.UiSettings
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.autonavi.amap.mapcore.interfaces.IAMap
import com.autonavi.amap.mapcore.interfaces.IUiSettings
import com.cytavel.backend.EcoPayPhoneActions
import com.cytavel.backend.SignedInGateway
import com.cytavel.backend.waitUntil
import com.cytavel.middle.poi_bundle.search.model.PoiCityInfo
import com.cytavel.middle.poi_bundle.search.model.PoiModuleConfig
import com.cytavel.middle.poi_bundle.search.presenter.SearchAddrMapPresenter
import com.cytavel.middle.poi_bundle.search.presenter.SearchAddrMapPresenterImpl
import com.cytavel.middle.poi_bundle.search.view.SearchAddrActivity
import com.cytavel.middle.poi_bundle.search.view.SearchAddrMapActivity
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchResultItem
import com.cytavel.middle.poi_bundle.searchaddress.model.SearchType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class PoiMapPickTest {
    @get:Rule
    val gateway = SignedInGateway { EcoPayPhoneActions.load() }

    private val centre = CameraPosition(LatLng(30.25, 120.15), 17f, 0f, 0f)
    private val moves = ArrayList<CameraUpdate>()
    private var cameraListener: AMap.OnCameraChangeListener? = null

    @Suppress("UNCHECKED_CAST")
    private fun <T> fake(type: Class<T>, answer: (String, Array<Any?>?) -> Any? = { _, _ -> null }): T =
        Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, args ->
            answer(m.name, args) ?: when (m.returnType) {
                java.lang.Boolean.TYPE -> false
                java.lang.Float.TYPE -> 0f
                Integer.TYPE -> 0
                else -> null
            }
        } as T

    /** An AMap whose engine keeps the camera at [centre], records moves and hands back the camera listener. */
    private fun map(): AMap = AMap::class.java.getDeclaredConstructor(IAMap::class.java).apply { isAccessible = true }
        .newInstance(fake(IAMap::class.java) { name, args ->
            when (name) {
                "getCameraPosition" -> centre
                "getAMapUiSettings" -> UiSettings(fake(IUiSettings::class.java))
                "animateCameraWithDurationAndCallback", "animateCamera", "moveCamera" -> moves.add(args!![0] as CameraUpdate).let { null }
                "setOnCameraChangeListener", "addOnCameraChangeListener" -> args!![0]?.let { if (it is SearchAddrMapPresenterImpl) cameraListener = it }
                else -> null
            }
        })

    @Test
    fun mapPickOpensFromTheSearchScreenAndHandsBackTheReverseGeocodedPoi() {
        gateway.standIn.state["poiLbsSecrets"] = mapOf("YOUR_MAP_APP_KEY" to "YOUR_MAP_APP_SECRET")
        gateway.standIn.state["lbsAddresses"] = listOf(mapOf("lat" to 30.25, "lng" to 120.15, "formattedAddress" to "West Lake Road",
            "addressComponent" to mapOf("cityCode" to "0571", "city" to "Hangzhou"),
            "pois" to listOf(mapOf("id" to "p1", "location" to "120.15,30.25", "name" to "Gate", "address" to "1 Road"))))
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        SearchAddrActivity.startForResultCarpool(host, 7, PoiModuleConfig.Builder().setSearchType(SearchType.END.type).setPageType(0)
            .setPoiCityInfo(PoiCityInfo("Hangzhou", "0571", 30.25, 120.15, null)).build())
        val screen = Robolectric.buildActivity(SearchAddrActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).create().get()

        // Page type 0 opens the map pick first, with the screen's config.
        val pick = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(SearchAddrMapActivity::class.java.name, pick.component?.className)
        val config = SearchAddrMapActivity.pullPoiConfig(pick.getStringExtra("searchConfigKey")!!)!!

        var answer: Intent? = null
        val view = fake(SearchAddrMapPresenter.View::class.java) { name, args -> if (name == "setResult") answer = args!![1] as Intent; null }
        val presenter = SearchAddrMapPresenterImpl(screen, view, map(), null)
        presenter.initWithConfig(config)
        presenter.refreshLocation()
        assertEquals(1, moves.size) // to the city's point
        cameraListener!!.onCameraChangeFinish(centre)
        waitUntil { presenter.getSelectedResult() != null }
        presenter.onSearchInputClick()

        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, answer)
        assertTrue(screen.isFinishing)
        val result = shadowOf(screen).resultIntent
        val item = result.getSerializableExtra("key.search.result") as SearchResultItem
        assertEquals(listOf("Gate", "West Lake Road", "0571", "30.25", "120.15"), listOf(item.name, item.address, item.cityCode, item.lat, item.lng))
        assertTrue(result.getBooleanExtra("key.search.is.from.map", false))
    }
}
