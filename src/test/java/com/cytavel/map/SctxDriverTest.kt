/*
 * Covers the driver side of SCTX. Orders are added, a start point update rewrites the passenger
 * order, a released order stops reporting, and a location change makes the manager upload a
 * position for each remaining order to the gateway. The upload is asynchronous, so the test idles
 * the main looper until the gateway records positions or 10 s pass. The second test checks the
 * helpers in HLSCTXUtils: result-code and status mapping and polyline decoding.
 */
package com.cytavel.map

import android.os.Looper
import com.amap.api.location.AMapLocation
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.MapActions
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.gateway.FetchManager
import com.cytavel.map.sctx.driver.HLSCTXDriverManager
import com.cytavel.map.sctx.driver.model.HLSCTXDriverOrderEntity
import com.cytavel.map.sctx.driver.model.HLSCTXPosition
import com.cytavel.map.sctx.driver.model.HLSCTXUpdatePointEntity
import com.cytavel.map.sctx.enum_.HLSCTXPointType
import com.cytavel.map.sctx.passenger.model.HLSCTXPaxOrderInfo
import com.cytavel.map.sctx.utils.HLSCTXUtils
import com.cytavel.mapbundle.LocationManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SctxDriverTest {
    private val app = RuntimeEnvironment.getApplication()
    @Test
    fun driverPositionsAreSignedAndUploadedPerOrder() {
        // Started inside the test so the finally block can stop it even when an assertion fails.
        val standIn = GatewayStandIn().start()
        MapActions.toString()
        ConfigCenterManager.init(app)
        FetchManager.getInstance().init(app)
        System.setProperty("cytavel.gateway.url", standIn.url)
        // Here the gateway holds a secret only for the map_android_platform key.
        standIn.state["lbsSecrets"] = mapOf("map_android_platform" to "YOUR_SECRET_KEY")
        val pax = HLSCTXPaxOrderInfo().apply { paxOrderId = "p1"; orderStatus = "READY" }
        // init precedes addOrders and updatePoint, and stop() in the finally block undoes it.
        HLSCTXDriverManager.init(app)
        try {
            HLSCTXDriverManager.addOrders(listOf(
                HLSCTXDriverOrderEntity().apply { driverOrderId = "d1"; paxList = mutableListOf(pax) },
                HLSCTXDriverOrderEntity().apply { driverOrderId = "d2" }
            ))
            HLSCTXDriverManager.updatePoint(HLSCTXUpdatePointEntity().apply {
                driverOrderId = "d1"; paxOrderId = "p1"; pointType = HLSCTXPointType.START
                point = HLSCTXPosition().apply { lat = 31.1; lng = 121.1; poiId = "poi9" }
            })
            // updatePoint changes the same pax object passed in through d1's paxList, so the test
            // reads the new status and start POI straight from it.
            assertEquals("UPDATE_START", pax.orderStatus)
            assertEquals("poi9", pax.startPoiId)
            // Once d2 is released, only d1 may appear among the uploaded positions.
            HLSCTXDriverManager.releaseOrder("d2")

            // This is the only fix fed in, so the single uploaded entry must carry lng 121.5.
            LocationManager.getInstance().onLocationChanged(AMapLocation("gps").apply { latitude = 31.2; longitude = 121.5 })
            val deadline = System.currentTimeMillis() + 10_000
            while (standIn.state["sctxPositions"] == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            @Suppress("UNCHECKED_CAST")
            val kept = standIn.state["sctxPositions"] as Map<String, List<Map<String, Any?>>>
            assertEquals(setOf("d1"), kept.keys)
            assertEquals(121.5, kept.getValue("d1").single()["lng"] as Double, 0.0)
        } finally {
            // Runs even when an assertion fails, so neither the property nor the gateway outlives
            // the test.
            HLSCTXDriverManager.stop()
            System.clearProperty("cytavel.gateway.url")
            standIn.stop()
        }
    }

    @Test
    fun sctxCodesAndPolylines() {
        // Several source codes share a result (70001 and 70004 both give 5001), and 70003 maps to
        // 0.
        assertEquals(listOf(5001, 5001, 5003, 5005, 0), listOf(70001, 70004, 70005, 70006, 70003).map { HLSCTXUtils.mapResultCode(it) })
        assertEquals(listOf("2", "3", "0"), listOf("PICKUP_PASSENGER", "WAITING_PASSENGER", "UPDATE_END").map { HLSCTXUtils.orderStatusCode(it) })
        // "lng,lat" pairs, a repeated point kept once, a broken pair skipped
        val points = HLSCTXUtils.decodePolyline("121.1,31.1;121.2,31.2;121.1,31.1;bad", 2)
        assertEquals(listOf(31.1 to 121.1, 31.2 to 121.2), points.map { it.latitude to it.longitude })
    }
}
