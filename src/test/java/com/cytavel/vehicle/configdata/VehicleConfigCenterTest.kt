/*
 * One test takes VehicleConfigCenter through location fixes fed to LocationManager and config data
 * placed in GatewayStandIn's state. standIn counts requests under "vehicleConfigRequests". Order
 * matters: a southern fix that triggers nothing, a northern fix with no config yet so the fetch
 * fails, then config present and kept, then the city-open map.
 */
package com.cytavel.vehicle.configdata

import com.amap.api.location.AMapLocation
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.VehicleActions
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.gateway.FetchManager
import com.cytavel.mapbundle.LocationManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VehicleConfigCenterTest {
    /**
     * A new standIn per test instance, stopped in tearDown.
     */
    private val standIn = GatewayStandIn().start()

    @After
    fun tearDown() = standIn.stop()

    /**
     * A "gps" fix with errorCode 0 at the given coordinates.
     */
    private fun fix(lat: Double, lng: Double) = AMapLocation("gps").apply { latitude = lat; longitude = lng; errorCode = 0 }

    /** A fix south of the equator counts as none: nothing asked. A failed fetch is asked again; a loaded config is kept; the city map, asked again while empty, answers per business. */
    @Test
    fun configIsFetchedWithALocationAndKeptOnceLoaded() = runBlocking {
        VehicleActions.load()
        val app = RuntimeEnvironment.getApplication()
        ConfigCenterManager.init(app)
        FetchManager.getInstance().init(app)
        System.setProperty("cytavel.gateway.url", standIn.url)
        val center = VehicleConfigCenter.getInstance()
        // Latitude -33.9 lies south of the equator. No request is made, so the counter key never
        // appears at all.
        LocationManager.getInstance().onLocationChanged(fix(-33.9, 151.2))
        assertNull(center.getHitchMainConfig())
        assertNull(standIn.state["vehicleConfigRequests"])

        LocationManager.getInstance().onLocationChanged(fix(31.2, 121.5))
        // Null because standIn holds no "vehicleConfig" yet; this failed fetch is request 1.
        assertNull(center.getEcoMainConfig())
        standIn.state["vehicleConfig"] = mapOf("configInfo" to emptyMap<String, Any>(), "taxiConfig" to emptyMap<String, Any>())
        // Request 2 loads the config. Eco is then answered from the kept config with no further
        // request, so the count stays 2. Express is null because the loaded config has only
        // configInfo and taxiConfig.
        assertNotNull(center.getHitchMainConfig())
        assertNotNull(center.getEcoMainConfig())
        assertNull(center.getExpressMainConfig())
        assertEquals(2, standIn.state["vehicleConfigRequests"])

        // An empty city map gives false for any business.
        assertFalse(center.isBusinessCityOpen("hitch", "021"))
        standIn.state["businessCityOpen"] = mutableMapOf<String, Any?>("021" to mapOf("hitch" to true, "express" to false))
        assertTrue(center.isBusinessCityOpen("hitch", "021"))
        assertFalse(center.isBusinessCityOpen("express", "021"))
        // A business missing from the city's entry, here taxi, is reported closed.
        assertFalse(center.isBusinessCityOpen("taxi", "021"))
    }
}
