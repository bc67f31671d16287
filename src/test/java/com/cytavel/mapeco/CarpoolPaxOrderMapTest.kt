package com.cytavel.mapeco

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.amap.api.maps.model.LatLng
import com.amap.sctx.PassengerRouteManager
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.MapActions
import com.cytavel.backend.waitUntil
import com.cytavel.bundlelibrary.util.MD5Utils
import com.cytavel.gateway.FetchManager
import com.cytavel.majia.R
import com.cytavel.map.sctx.driver.model.HLSCTXPosition
import com.cytavel.map.sctx.passenger.HLSCTXPassengerManager
import com.cytavel.map.sctx.passenger.model.HLSCTXPaxOrderEntity
import com.cytavel.map.sctx.passenger.model.HLSCTXPaxOrderInfo
import com.cytavel.mapcommon.base.order.VehiclePaxOrderDetailsMapFragment
import com.cytavel.mapcommon.base.order.model.VehiclePaxOrderEntity
import com.cytavel.mapeco.order.CarpoolPaxOrderDetailsMapFragment
import com.cytavel.mapeco.order.model.HLPaxOrderEntity
import com.cytavel.vehiclemap.component.map.IVehicleMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The carpool passenger's order map hosted as newInstance builds it, driven through the SCTX SDK stand-in. */
@RunWith(RobolectricTestRunner::class)
class CarpoolPaxOrderMapTest {
    /**
     * Re-created by host() before every test.
     */
    private lateinit var map: CarpoolPaxOrderDetailsMapFragment

    @Before
    fun host() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        map = CarpoolPaxOrderDetailsMapFragment.newInstance(IVehicleMap.Padding(10, 20, 30, 40))
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, map).commitNow()
    }

    @After
    fun stop() = HLSCTXPassengerManager.stop()

    /**
     * Builds driver order d1 with passenger order p1, running from 30.0, 120.0 to 30.1, 120.1;
     * only the status and relay flag vary.
     */
    private fun order(status: String, relay: Boolean = false) = HLSCTXPaxOrderEntity().apply {
        driverOrderId = "d1"
        isRelayOrder = relay
        paxOrderInfo = HLSCTXPaxOrderInfo().apply {
            paxOrderId = "p1"; orderStatus = status
            startPos = HLSCTXPosition().apply { lat = 30.0; lng = 120.0; shortAddress = "西湖" }
            endPos = HLSCTXPosition().apply { lat = 30.1; lng = 120.1; shortAddress = "滨江" }
        }
    }

    /**
     * getDeclaredField looks only at the object's own class, so each name must be declared on that
     * exact class; a missing one throws NoSuchFieldException.
     */
    private fun <T> Any.field(name: String): T = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    /**
     * Reaches the SDK route manager two private fields deep: HLSCTXPassengerManager's processor,
     * then its routeManager.
     */
    private fun sdk(): PassengerRouteManager = HLSCTXPassengerManager.field<Any>("processor").field("routeManager")

    /**
     * Runs the main looper first because the ETA is posted there; the !! fails the test if nothing
     * was posted.
     */
    private fun eta(): Long {
        shadowOf(Looper.getMainLooper()).idle()
        return map.forwardEtaInfoLiveData().value!!.duration
    }

    private fun bubble(id: Int): String {
        shadowOf(Looper.getMainLooper()).idle()
        // Reads one text view of the info window after pending main-thread work has run.
        return map.forwardInfoWindowAdapter()!!.view.findViewById<TextView>(id).text.toString()
    }

    @Test
    fun pickupShowsTheDriversEtaAndRepeatedErrorsLoseThePositionUntilTheNextOne() {
        map.refreshFromHlOrder(HLPaxOrderEntity(order("PICKUP_PASSENGER")))
        // PICKUP_PASSENGER puts the SDK in order state 1.
        assertEquals(1, sdk().orderState)
        sdk().onDriverPosition(LatLng(30.01, 120.01), 1000L, 1500f, 125L)
        assertEquals("司机正在赶来", bubble(R.id.tv_carpool_pax_info_title))
        // 1500 m is shown as 1.5 km and 125 as 3 minutes. Since 59 later becomes 1 minute,
        // durations are rounded up to whole minutes.
        assertEquals("距离1.5公里 约3分钟", bubble(R.id.tv_carpool_pax_info_content))
        assertEquals(125L, eta())
        // ignored codes never count; the third other error falls back and restarts the SDK
        sdk().onRouteError(1002, "")
        sdk().onRouteError(2001, "")
        sdk().onRouteError(2001, "")
        // Two counted errors are not yet enough to change the title.
        assertEquals("司机正在赶来", bubble(R.id.tv_carpool_pax_info_title))
        sdk().onRouteError(2001, "")
        // The third counted error switches the title to the locating text.
        assertEquals("司机位置获取中", bubble(R.id.tv_carpool_pax_info_title))
        // The driver's track stays shown through the fallback.
        assertEquals(true, map.isDriverTrackShown())
        // A new position restores the arriving title. 800 m is shown in metres, and 59 rounds up
        // to 1 minute.
        sdk().onDriverPosition(LatLng(30.0, 120.0), 2000L, 800f, 59L)
        assertEquals("司机正在赶来", bubble(R.id.tv_carpool_pax_info_title))
        assertEquals("距离800米 约1分钟", bubble(R.id.tv_carpool_pax_info_content))
    }

    @Test
    fun statusChangesMoveTheSdkStepAndTheBubble() {
        // A relay order shows a different pickup title while the driver finishes the previous
        // order.
        map.refreshFromHlOrder(HLPaxOrderEntity(order("PICKUP_PASSENGER", relay = true)))
        // Fetched once, so the assertions show the same SDK instance following each status change.
        val sdk = sdk()
        sdk.onDriverPosition(LatLng(30.01, 120.01), 1000L, 1500f, 125L)
        assertEquals("司机正在完成上一单", bubble(R.id.tv_carpool_pax_info_title))
        // A waitingTime of 180_000 ms is shown as 3 minutes.
        map.refreshFromHlOrder(HLPaxOrderEntity(order("WAITING_PASSENGER", relay = true), waitingTime = 180_000L))
        assertEquals(2, sdk.orderState)
        assertEquals("司机已到达上车点", bubble(R.id.tv_carpool_pax_info_title))
        assertEquals("司机最多等待3分钟", bubble(R.id.tv_carpool_pax_info_content))
        sdk.onDriverPosition(LatLng(30.0, 120.0), 2000L, 5f, 10L)
        // While waiting at the pickup point, the forwarded ETA duration is -1, whatever the SDK
        // reports (10 here).
        assertEquals(-1L, eta())
        // The status can also arrive through orderDetailsRefresh; SEND_PASSENGER moves the SDK to
        // state 3.
        map.orderDetailsRefresh(VehiclePaxOrderEntity(order("SEND_PASSENGER")))
        assertEquals(3, sdk.orderState)
        assertEquals("行程中", bubble(R.id.tv_carpool_pax_info_title))
    }

    @Test
    fun aFinishedOrderDrawsTheDriversTrackFromTheGateway() {
        val standIn = GatewayStandIn().start()
        // Referencing MapActions runs its initialisation before any gateway call is made.
        MapActions.toString()
        FetchManager.getInstance().init(RuntimeEnvironment.getApplication())
        System.setProperty("cytavel.gateway.url", standIn.url)
        standIn.state["lbsSecrets"] = mapOf("YOUR_ECO_APP_KEY" to "YOUR_ECO_SECRET_KEY")
        // The track is keyed by the MD5 of the original driver order id od1 and holds two points.
        standIn.state["lbsDriverTracks"] = mapOf(MD5Utils.md5("od1") to listOf(mapOf("lat" to 30.0, "lng" to 120.0), mapOf("lat" to 30.05, "lng" to 120.05)))
        try {
            // The original ids, not d1 and p1, are what the track lookup is keyed on.
            val finished = order("FINISH").apply { originDriverOrderId = "od1"; paxOrderInfo!!.originPaxOrderId = "op1" }
            map.orderDetailsRefresh(VehiclePaxOrderEntity(finished).apply { showDriverTrack = true })
            // The track arrives asynchronously, so the test polls until the polyline exists.
            waitUntil { VehiclePaxOrderDetailsMapFragment.getDriverRoutePolyline(map) != null }
            assertEquals(2, VehiclePaxOrderDetailsMapFragment.getDriverRoutePolyline(map)!!.points.size)
        } finally {
            System.clearProperty("cytavel.gateway.url")
            standIn.stop()
        }
    }
}
