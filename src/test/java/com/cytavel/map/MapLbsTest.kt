/*
 * Drives the map LBS managers against a local gateway whose state map setUp fills with addresses,
 * POIs, app secrets, spots and tracks. Each test runs the manager call through call(), which keeps
 * the main looper turning while the work runs on an IO thread, and then checks the parsed result.
 * The gateway URL reaches the code through a system property that is set in setUp and cleared in
 * tearDown, together with the blacklist, so one test's state does not leak into the next.
 */
package com.cytavel.map

import android.os.Looper
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.MapActions
import com.cytavel.gateway.FetchManager
import com.cytavel.map.manager.HLMapLbsManager
import com.cytavel.map.manager.HLWebReGeoCodeManager
import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.map.model.blacklist.BlackListItem
import com.cytavel.map.model.poi.HLPoiQueryParams
import com.cytavel.map.model.regeo.HLReGeoCodeQuery
import com.cytavel.map.model.track.HLBaseTrackQuery
import com.amap.api.maps.model.LatLng
import com.cytavel.recommend.recommend.VehicleRecommendSelfProvider
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.mapbundle.LocationManager
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MapLbsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val standIn = GatewayStandIn().start()

    @Before
    fun setUp() {
        // Touching the object forces its initialization before anything uses the gateway.
        MapActions.toString()
        FetchManager.getInstance().init(app)
        System.setProperty("cytavel.gateway.url", standIn.url)
        standIn.state["lbsAddresses"] = listOf(
            mapOf("lat" to 31.2303, "lng" to 121.4703, "formattedAddress" to "人民广场",
                "addressComponent" to mapOf("city" to "上海市", "adCode" to "310101"))
        )
        standIn.state["lbsPois"] = listOf(
            mapOf("id" to "p1", "name" to "南京东路站", "location" to "121.4800,31.2370"),
            mapOf("id" to "p2", "name" to "南京西路站", "location" to "121.4590,31.2290")
        )
        // Maps app keys to the secrets the gateway checks signatures against; regeo() defaults to
        // the eco entry.
        standIn.state["lbsSecrets"] = mapOf("eco" to "s3cret", "YOUR_APP_KEY" to "YOUR_SECRET_KEY")
        // Measured from the query point 31.2303, 121.4703: near is 0.0001° of latitude north,
        // about 11 m; mid is 0.0017°, about 189 m; far is 0.0097°, about 1,080 m.
        standIn.state["lbsSpots"] = listOf(
            mapOf("id" to "far", "name" to "远", "lat" to 31.2400, "lon" to 121.4700),
            mapOf("id" to "near", "name" to "近", "lat" to 31.2304, "lon" to 121.4703),
            mapOf("id" to "mid", "name" to "中", "lat" to 31.2320, "lon" to 121.4703)
        )
        standIn.state["lbsTracks"] = mapOf("t1" to mapOf(
            "origin" to listOf(mapOf("lat" to 31.0, "lng" to 121.0), mapOf("lat" to 31.1, "lng" to 121.1)),
            "corrected" to listOf(mapOf("lat" to 31.05, "lng" to 121.05))
        ))
    }

    @After
    fun tearDown() {
        // The blacklist is shared state, and emptying it keeps the reverse-geocode rerouting out
        // of later tests.
        HLMapLbsManager.updateBlackList(emptyList())
        System.clearProperty("cytavel.gateway.url")
        standIn.stop()
    }

    /** Runs [block] off the main thread while the main looper keeps turning. */
    @OptIn(DelicateCoroutinesApi::class)
    private fun <T> call(block: suspend () -> T): T {
        // The block may post work to the main looper, which Robolectric only runs when the test
        // idles it, so a plain await here could hang.
        val job = GlobalScope.async(Dispatchers.IO) { block() }
        while (!job.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // The job has already finished, so await returns its value or rethrows its exception on
        // the test thread.
        return runBlocking { job.await() }
    }

    /**
     * The secret defaults to the eco key's configured one; passing any other value yields a
     * signature the gateway refuses.
     */
    private fun regeo(secret: String = "s3cret") = HLReGeoCodeQuery().apply {
        appKey = "eco"
        secretKey = secret
        reGeoQueryType = "regeo_query_type_gd"
        businessIdentify = "trip"
        point = HLLatLonPoint(31.2305, 121.4701)
        radius = 200f
    }

    @Test
    fun blacklistedReverseGeocodeGoesToTheSignedWebService() {
        // Blacklisting this app key for reGeoCodingSearch makes the manager switch the query from
        // the gd type to the hello type, which shows in the mutated query below.
        HLMapLbsManager.updateBlackList(listOf(BlackListItem().apply { appkey = "eco"; method = "reGeoCodingSearch" }))
        val query = regeo()
        val result = call { HLMapLbsManager.getReGeoAddress(app, query) }!!
        assertEquals("regeo_query_type_hello", query.reGeoQueryType)
        assertEquals("2", query.status)
        assertEquals("人民广场", result.reGeoAddress?.formatAddress)
        assertEquals("310101", result.reGeoAddress?.adCode)

        // a wrong secret makes a signature the service refuses
        val refused = call { HLMapLbsManager.getReGeoAddress(app, regeo(secret = "other")) }!!
        // The refusal comes back as errorInfo on a non-null result, not as a null result or an
        // exception.
        assertEquals(10007, refused.errorInfo?.errorCode)
        assertNull(refused.reGeoAddress)
    }

    @Test
    fun aRefusalToRetryLaterHoldsTheNextReverseGeocodeBack() {
        // Makes the gateway answer reverse geocodes with this error code.
        standIn.state["lbsReGeoError"] = 10014
        val sent = System.currentTimeMillis()
        call { HLWebReGeoCodeManager.getReGeoCodeResult(app, regeo()) }
        // sent is taken before the call, so a cooldown measured from it must not have elapsed yet.
        assertFalse(HLWebReGeoCodeManager.isCooldownElapsed(sent))
    }

    @Test
    fun smartPoiSearchReadsLngLatAndTrackPicksOriginOrCorrected() {
        val pois = call {
            HLMapLbsManager.getPoiSearchResult(app, HLPoiQueryParams().apply {
                appKey = "eco"; secretKey = "s3cret"; poiSearchType = "poi_search_hello_smart"
                keyWord = "南京"; latitude = 31.2370; longitude = 121.4800
            })
        }!!
        // Each location string is "lng,lat", so p1's "121.4800,31.2370" gives latitude 31.2370 and
        // longitude 121.4800.
        assertEquals(listOf("p1", "p2"), pois.poiItems.map { it.poiId })
        assertEquals(31.2370, pois.poiItems[0].latitude, 1e-9)
        assertEquals(121.4800, pois.poiItems[0].longitude, 1e-9)

        // A local helper, so the same track t1 can be fetched with different correctionResult
        // values.
        fun track(correction: String) = call {
            HLMapLbsManager.getTrackById(app, HLBaseTrackQuery().apply {
                appKey = "eco"; secretKey = "s3cret"; trackId = "t1"; correctionResult = correction
            })
        }.track
        // ORIGIN returns the two origin points, while FIT returns the single corrected point.
        assertEquals(2, track("ORIGIN").size)
        assertEquals(listOf(HLLatLonPoint(31.05, 121.05)), track("FIT"))
    }

    @Test
    fun selfProviderKeepsTheNearestSpotsWithinItsRadius() {
        // the location manager is made on the main thread, as at the app's start
        ConfigCenterManager.init(app)
        LocationManager.getInstance()
        // With a 500 m radius, far (about 1,080 m away) is out, and spotCount = 1 keeps only the
        // nearest of the rest.
        val provider = VehicleRecommendSelfProvider(app, searchRadius = 500, spotCount = 1)
        val model = call { provider.getRecommendSpotAndArea(LatLng(31.2303, 121.4703)) }!!
        assertEquals(listOf("near"), model.spotList.map { it.id })
        // 0.0001° of latitude is about 11.1 m, so the distance comes back as 11.
        assertEquals(11, model.spotList[0].distance)
        assertEquals("5", model.subtitle)
        // Latitude 0 is thousands of kilometres from every spot, so none qualifies and the
        // provider returns null.
        assertNull(call { provider.getRecommendSpotAndArea(LatLng(0.0, 121.4703)) })
        val wider = call { VehicleRecommendSelfProvider(app, searchRadius = 500, spotCount = 5).getRecommendSpotAndArea(LatLng(31.2303, 121.4703)) }!!
        // Raising spotCount to 5 adds mid, still ordered nearest first; far stays out because of
        // the radius.
        assertEquals(listOf("near", "mid"), wider.spotList.map { it.id })
    }
}
