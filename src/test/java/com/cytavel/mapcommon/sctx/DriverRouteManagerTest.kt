/*
 * Checks how HLVehicleDriverRouteManager and HLMapSCTXManager set up the AMap DriverRouteManager
 * for an order. The checks cover the position upload interval, the MD5 of the driver order id,
 * stops built from the passenger sequence, order states moved by passenger events, and relay
 * orders passed on. Private fields of the SDK objects are read by reflection, and a GatewayStandIn
 * receives the uploaded positions.
 */
package com.cytavel.mapcommon.sctx

import com.amap.api.location.AMapLocation
import com.amap.sctx.DriverRouteManager
import com.amap.sctx.SCTXRelayOrderInfo
import com.amap.sctx.WayPointInfo
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.MapActions
import com.cytavel.backend.waitUntil
import com.cytavel.bundlelibrary.util.MD5Utils
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.gateway.FetchManager
import com.cytavel.map.sctx.driver.HLSCTXDriverManager
import com.cytavel.mapbundle.LocationManager
import com.cytavel.mapbundle.base.MapFactory
import com.cytavel.mapcommon.ui.sctx.HLMapSCTXManager
import com.cytavel.mapcommon.ui.sctx.HLVehicleDriverRouteManager
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleOrderInfoModel
import com.cytavel.vehiclemap.component.sctx.mode.HLVehiclePaxOrderInfoModel
import com.cytavel.vehiclemap.component.sctx.mode.HLVehiclePaxOrderSequenceModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DriverRouteManagerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun init() = ConfigCenterManager.init(app)

    @After
    fun stop() = HLSCTXDriverManager.stop()

    private fun pax(id: String, status: Int) = HLVehiclePaxOrderInfoModel().apply {
        orderId = id; orderStatus = status
        startLatLng = VehicleLatLng(31.1, 121.1); endLatLng = VehicleLatLng(31.3, 121.3)
    }

    /**
     * Each passenger adds two sequence entries, 0 then 1, which become its pick-up and drop-off
     * stops in that order.
     */
    private fun order(id: String, type: Int, vararg paxes: HLVehiclePaxOrderInfoModel) = HLVehicleOrderInfoModel().apply {
        driverOrderId = id; driverOrderType = type
        paxes.forEach { paxOrderMap[it.orderId] = it }
        paxOrderSequence = paxes.flatMap { listOf(HLVehiclePaxOrderSequenceModel(it.orderId, 0), HLVehiclePaxOrderSequenceModel(it.orderId, 1)) }.toMutableList()
    }

    /**
     * Finds only fields declared directly on the receiver's own class, not inherited ones.
     */
    private fun <T> Any.field(name: String): T =
        javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    private fun routeOf(manager: HLVehicleDriverRouteManager): DriverRouteManager =
        manager.field<Lazy<DriverRouteManager>>("mDriverRouteManager\$delegate").value

    @Test
    fun routeManagerSharesTheDriversPositionEvery3sUnderTheOrdersMd5() {
        val standIn = GatewayStandIn().start()
        // Touches MapActions so that its object is initialised before the gateway is set up.
        MapActions.toString()
        FetchManager.getInstance().init(app)
        // Points gateway requests at the GatewayStandIn for this test only; the property is
        // cleared in finally.
        System.setProperty("cytavel.gateway.url", standIn.url)
        standIn.state["lbsSecrets"] = mapOf("map_android_platform" to "YOUR_SECRET_KEY")
        try {
            val route = routeOf(HLVehicleDriverRouteManager.obtain(app, order("drv-1", 0, pax("p1", 20))))
            assertEquals(3000, route.field<Int>("positionUploadInterval"))
            assertEquals(true, route.field<Boolean>("positionUploadEnable"))
            assertEquals(MD5Utils.md5("drv-1"), route.field<Any>("orderProperty").field<String>("orderId"))

            // A fix fed through the shared LocationManager should lead to an upload keyed by the
            // hashed driver order id.
            LocationManager.getInstance().onLocationChanged(AMapLocation("gps").apply { latitude = 31.2; longitude = 121.5 })
            waitUntil { standIn.state["sctxPositions"] != null }
            @Suppress("UNCHECKED_CAST")
            assertEquals(setOf(MD5Utils.md5("drv-1")), (standIn.state["sctxPositions"] as Map<String, Any>).keys)
        } finally {
            System.clearProperty("cytavel.gateway.url")
            standIn.stop()
        }
    }

    @Test
    fun carpoolStopsAndOrderStates() {
        val p1 = pax("p1", 20)
        val p2 = pax("p2", 20)
        val manager = HLVehicleDriverRouteManager.obtain(app, order("drv-2", 1, p1, p2))
        val route = routeOf(manager)
        // Lists each stop as its type and the MD5 of the passenger order id it belongs to.
        fun stops() = route.field<List<WayPointInfo>>("wayPoints").map { it.type to it.userId }
        assertEquals(listOf(0 to MD5Utils.md5("p1"), 1 to MD5Utils.md5("p1"), 0 to MD5Utils.md5("p2"), 1 to MD5Utils.md5("p2")), stops())
        // on board (50): the pick-up goes, the drop-off stays; done (60): both go
        manager.onPassengerDropOff(pax("p1", 0))
        assertEquals(listOf(1 to MD5Utils.md5("p1"), 0 to MD5Utils.md5("p2"), 1 to MD5Utils.md5("p2")), stops())
        manager.onOrderCompleted(pax("p1", 0))
        // Completing p1 removes its remaining drop-off, leaving p2's two stops.
        assertEquals(2, stops().size)
        manager.onOrderFinished()
        assertEquals(4, route.field<Int>("orderState"))

        // one passenger: arrived (40) is state 2, an unknown passenger changes nothing
        val single = HLVehicleDriverRouteManager.obtain(app, order("drv-3", 0, pax("p3", 20)))
        // Obtaining a manager for another order marks the previous route as destroyed.
        assertEquals(true, route.field<Boolean>("destroyed"))
        single.onPassengerOnBoard(pax("p3", 0))
        assertEquals(2, routeOf(single).field<Int>("orderState"))
        single.onPassengerDropOff(pax("nobody", 0))
        assertEquals(2, routeOf(single).field<Int>("orderState"))
    }

    @Test
    fun relayOrderGoesToTheRouteUnderTheMd5OfItsId() {
        HLMapSCTXManager.startRelayOrder(order("relay-1", 0, pax("r1", 20)).apply { relayOrderType = 1 })
        // The route is created after the relay order was started; setting it on HLMapSCTXManager
        // hands it the stored relay.
        val route = MapFactory.createDriverRouteManager(app, null as com.amap.api.maps.AMap?, null)
        HLMapSCTXManager.setDriverRouteManager(route)
        assertEquals(MD5Utils.md5("relay-1"), route.field<SCTXRelayOrderInfo>("relayOrderInfo").field<String>("orderId"))
        // an order with no id is sent as ""
        HLMapSCTXManager.startRelayOrder(order("", 0, pax("r2", 20)).apply { relayOrderType = 1 })
        assertEquals("", route.field<SCTXRelayOrderInfo>("relayOrderInfo").field<String>("orderId"))
    }
}
