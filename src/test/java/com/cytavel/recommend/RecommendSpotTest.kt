/*
 * Runs HLRecommendSpotManagerGD on a real AMap whose engine is a reflective proxy. The
 * GatewayStandIn serves app secrets, a reverse-geocode address and candidate pickup spots. The
 * proxy stores camera listeners, camera moves and marker options in test fields. settleAt replays
 * a camera change and then a change-finish to those listeners, and awaitValue idles the main
 * looper until a value appears. setUp must point the gateway property at the GatewayStandIn and
 * enable location before a manager is built; tearDown undoes the AB config, blacklist and
 * property.
 */
package com.cytavel.recommend

import android.Manifest
import android.location.LocationManager as AndroidLocationManager
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdate
import com.amap.api.maps.interfaces.IGlOverlayLayer
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.autonavi.amap.mapcore.interfaces.IAMap
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.MapActions
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.dbbundle.DBHelper
import com.cytavel.gateway.FetchManager
import com.cytavel.map.manager.HLMapLbsManager
import com.cytavel.map.model.blacklist.BlackListItem
import com.cytavel.mapbundle.LocationManager
import com.cytavel.recommend.model.IRecommendPoi
import com.cytavel.recommend.recommend.HLIVehicleGeocode.RecommendSpotStatus
import com.cytavel.recommend.recommend.HLRecommendSpotManagerGD
import com.cytavel.recommend.utils.MapABUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/** The self pickup-spot recommendation over an AMap whose engine records camera moves and markers. */
@RunWith(RobolectricTestRunner::class)
class RecommendSpotTest {
    private val app = RuntimeEnvironment.getApplication()
    private val standIn = GatewayStandIn().start()
    /**
     * Listeners registered through the proxy engine, kept so settleAt can notify them.
     */
    private val cameraListeners = ArrayList<AMap.OnCameraChangeListener>()
    private val moves = ArrayList<CameraUpdate>()
    private val markers = ArrayList<MarkerOptions>()
    /**
     * What the proxy returns for getCameraPosition; settleAt replaces it before notifying.
     */
    private var camera = CameraPosition(LatLng(31.2303, 121.4703), 17f, 0f, 0f)

    /**
     * A lifecycle owner the test controls; setUp moves it to RESUMED, so anything bound to it sees
     * an active state.
     */
    private val owner = object : LifecycleOwner {
        val registry = LifecycleRegistry(this)
        override fun getLifecycle(): Lifecycle = registry
    }

    @Before
    fun setUp() {
        // Referencing MapActions loads the class and runs its static initialisation before any
        // request.
        MapActions.toString()
        FetchManager.getInstance().init(app)
        DBHelper.init(app)
        System.setProperty("cytavel.gateway.url", standIn.url)
        standIn.state["lbsSecrets"] = mapOf("YOUR_APP_KEY" to "YOUR_SECRET_KEY")
        // The reverse-geocode answer: "人民广场" and adCode 310101 are what the tests expect when the
        // address itself is used.
        standIn.state["lbsAddresses"] = listOf(mapOf("lat" to 31.2304, "lng" to 121.4703, "formattedAddress" to "人民广场",
            "addressComponent" to mapOf("city" to "上海市", "adCode" to "310101")))
        // Two candidate spots due north of the default camera centre, 0.0001 and 0.0017 degrees of
        // latitude away.
        standIn.state["lbsSpots"] = listOf(
            mapOf("id" to "near", "name" to "近", "lat" to 31.2304, "lon" to 121.4703),
            mapOf("id" to "mid", "name" to "中", "lat" to 31.2320, "lon" to 121.4703)
        )
        // Blacklists the reGeoCodingSearch method for the same app key; tearDown empties the list
        // again so it cannot reach other tests.
        HLMapLbsManager.updateBlackList(listOf(BlackListItem().apply { appkey = "YOUR_APP_KEY"; method = "reGeoCodingSearch" }))
        ConfigCenterManager.init(app)
        LocationManager.getInstance()
        // Grants fine location and enables the GPS provider in the shadows, so location checks in
        // the code under test pass.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(AndroidLocationManager::class.java)).setProviderEnabled(AndroidLocationManager.GPS_PROVIDER, true)
        // Cached AB config read by MapABUtil; tearDown resets it to null.
        MapABUtil.setCachedConfig(Pair(true, 3))
        owner.registry.currentState = Lifecycle.State.RESUMED
    }

    @After
    fun tearDown() {
        MapABUtil.setCachedConfig(null)
        HLMapLbsManager.updateBlackList(emptyList())
        System.clearProperty("cytavel.gateway.url")
        standIn.stop()
    }

    private fun map(): AMap {
        // Marker needs an overlay layer; this proxy answers false, 0f or null by return type.
        val layer = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IGlOverlayLayer::class.java)) { _, m, _ ->
            if (m.returnType == java.lang.Boolean.TYPE) false else if (m.returnType == java.lang.Float.TYPE) 0f else null
        } as IGlOverlayLayer
        // Only four engine calls are intercepted. Every other call gets a default value for its
        // primitive return type, because a proxy that returns null for a primitive return throws.
        val engine = Proxy.newProxyInstance(IAMap::class.java.classLoader, arrayOf(IAMap::class.java)) { _, m, args ->
            when (m.name) {
                "addOnCameraChangeListener" -> cameraListeners.add(args[0] as AMap.OnCameraChangeListener)
                "moveCamera", "animateCamera" -> moves.add(args[0] as CameraUpdate)
                "getCameraPosition" -> return@newProxyInstance camera
                "addMarker" -> {
                    markers.add(args[0] as MarkerOptions)
                    // Returns a real Marker with a distinct id ("m1", "m2", ...) so callers get a
                    // usable marker.
                    return@newProxyInstance Marker(layer, args[0] as MarkerOptions, "m${markers.size}")
                }
            }
            when (m.returnType) {
                java.lang.Boolean.TYPE -> false
                java.lang.Float.TYPE -> 0f
                Integer.TYPE -> 0
                else -> null
            }
        } as IAMap
        // AMap's IAMap constructor is reached reflectively and made accessible, wrapping the proxy
        // engine.
        return AMap::class.java.getDeclaredConstructor(IAMap::class.java).apply { isAccessible = true }.newInstance(engine)
    }

    private fun settleAt(lat: Double, lng: Double) {
        camera = CameraPosition(LatLng(lat, lng), 17f, 0f, 0f)
        // Iterates over copies of the listener list so a listener added or removed during a
        // callback cannot break the loop. All change callbacks run before any finish callback.
        cameraListeners.toList().forEach { it.onCameraChange(camera) }
        cameraListeners.toList().forEach { it.onCameraChangeFinish(camera) }
    }

    /**
     * Up to 300 rounds of idle, read and a 10 ms sleep, about three seconds. It returns the first
     * non-null read, or null on timeout, which the caller's !! turns into a failure.
     */
    private fun <T> awaitValue(read: () -> T?): T? {
        for (i in 0 until 300) {
            // Idling before each read lets posted main-thread work publish its value first.
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            Thread.sleep(10)
        }
        return null
    }

    @Test
    fun settledCameraSnapsToTheNearestSpotAndNamesThePoiAfterIt() {
        val geocode = HLRecommendSpotManagerGD(owner, map())
        // initRecommendSpot gives a pair: the status LiveData and the picked-poi LiveData.
        val (status, poi) = geocode.initRecommendSpot(null)
        val statuses = ArrayList<RecommendSpotStatus>()
        // observeForever needs no lifecycle and records every status in the order it is posted.
        status.observeForever { statuses.add(it) }

        settleAt(31.2303, 121.4703)
        val picked: IRecommendPoi = awaitValue { poi.value }!!
        assertEquals("近", picked.shortAddr)
        assertTrue(picked.recommend)
        // The name comes from the spot, but adCode comes from the reverse-geocode address.
        assertEquals("310101", picked.adCode)
        // both spots drawn, the map moved onto the near one (11 m off the centre)
        assertEquals(2, markers.size)
        assertEquals(1, moves.size)
        // the attach task (AttachedRecommendSpotTask) ends at rest with GET_SUCCESS
        assertEquals(RecommendSpotStatus.STATUS_RECOMMEND_GET_SUCCESS, awaitValue { statuses.lastOrNull()?.takeIf { it == RecommendSpotStatus.STATUS_RECOMMEND_GET_SUCCESS } })
    }

    @Test
    fun noSpotInReachFallsBackToTheCentreAddress() {
        // Replaced before the manager is built, leaving only the far spot.
        standIn.state["lbsSpots"] = listOf(mapOf("id" to "mid", "name" to "中", "lat" to 31.2320, "lon" to 121.4703))
        val geocode = HLRecommendSpotManagerGD(owner, map())
        val (_, poi) = geocode.initRecommendSpot(null)
        settleAt(31.2303, 121.4703)
        // the only spot is 189 m away, beyond the 150 m attach distance
        val picked = awaitValue { poi.value }!!
        assertEquals("人民广场", picked.shortAddr)
        // recommend is false and no camera move happens when the address is used instead of a
        // spot.
        assertEquals(false, picked.recommend)
        assertTrue(moves.isEmpty())
    }
}
