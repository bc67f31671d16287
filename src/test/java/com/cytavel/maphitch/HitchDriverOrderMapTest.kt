/*
 * Drives HitchDriverOrderMapFragment under Robolectric. Each test initialises ConfigCenterManager
 * and builds a FragmentActivity. It then gets the fragment from newInstance on
 * android.R.id.content and feeds it a driver order through orderRefresh. Finally it idles the main
 * looper one second so the map work posted by that refresh runs. The first test pushes a location
 * into the LocationManager singleton and reads it back through the suspending getCurLocation. The
 * second test checks the cutString extension and which points stay in routePoints when the current
 * passenger has cancelled.
 */
package com.cytavel.maphitch

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.amap.api.location.AMapLocation
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.mapbundle.LocationManager
import com.cytavel.maphitch.model.HitchDriverOrderDetailModel
import com.cytavel.maphitch.model.HitchOrderTransportOrderModel
import com.cytavel.maphitch.model.HitchPaxOrderDetailModel
import com.cytavel.vehiclemap.component.poi.VehiclePoi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HitchDriverOrderMapTest {
    @Test
    fun orderMapDrawsAnOrderAndAnswersTheLocationFromACachedFix() {
        // Done first in both tests, before any fragment is made, because Robolectric gives each
        // test a fresh application.
        ConfigCenterManager.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = HitchDriverOrderMapFragment.newInstance(android.R.id.content, activity.supportFragmentManager)
        val pax = HitchPaxOrderDetailModel(paxOrderStatus = 10,
            startPoi = VehiclePoi(lat = 30.2, lon = 120.2, shortAddr = "乘客起点"), endPoi = VehiclePoi(lat = 30.4, lon = 120.5))
        // Both orders are at status 10, and transportOrder lists the current passenger p1 at stops
        // 0 and 1.
        fragment.orderRefresh(HitchDriverOrderDetailModel(orderId = "d1", driverOrderStatus = 10,
            paxOrderDetailList = mapOf("p1" to pax), cPaxOrderId = "p1",
            transportOrder = listOf(HitchOrderTransportOrderModel("p1", 0), HitchOrderTransportOrderModel("p1", 1)),
            startPoi = VehiclePoi(lat = 30.1, lon = 120.1), endPoi = VehiclePoi(lat = 30.5, lon = 120.6)))
        // Moves the main looper's clock on one second so the work orderRefresh posted has run
        // before the location step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // a cached fix that names its city answers at once from its own fields
        LocationManager.getInstance().onLocationChanged(AMapLocation("gps").apply {
            latitude = 30.3; longitude = 120.3; errorCode = 0; cityCode = "0571"; poiName = "黄龙体育中心"; address = "杭州市黄龙路1号"
        })
        // getCurLocation suspends, so runBlocking waits for it; the !! fails the test if no poi
        // comes back.
        val poi = runBlocking { fragment.getCurLocation(activity.application) }!!
        assertEquals(30.3, poi.lat, 1e-9)
        assertEquals("0571", poi.cityCode)
        // shortAddr comes from the location's poiName, not from its address field.
        assertEquals("黄龙体育中心", poi.shortAddr)
    }

    @Test
    fun addressesAreCutAndACancelledPassengerLeavesOnlyItsOwnEndsToZoomTo() {
        ConfigCenterManager.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = HitchDriverOrderMapFragment.newInstance(android.R.id.content, activity.supportFragmentManager)
        with(fragment) {
            // cutString is an extension declared in the fragment, so it needs the with receiver; a
            // null string gives an empty string.
            assertEquals("", null.cutString(9))
            assertEquals("123456789", "123456789".cutString(9))
            // Worked case: 12 characters with a limit of 9 keep the first 9 and gain three dots,
            // while exactly 9 characters stay whole.
            assertEquals("123456789...", "123456789012".cutString(9))
        }
        // the current passenger (p1) cancelled (-1): no route, the map keeps only p1's pick-up and drop-off
        val me = HitchPaxOrderDetailModel("p1", -1, VehiclePoi(lat = 30.2, lon = 120.2), VehiclePoi(lat = 30.4, lon = 120.5))
        // p2 is active (status 10) and its stops interleave with p1's in transportOrder, yet none
        // of its points may be kept.
        val other = HitchPaxOrderDetailModel("p2", 10, VehiclePoi(lat = 30.3, lon = 120.3), VehiclePoi(lat = 30.6, lon = 120.7))
        fragment.orderRefresh(HitchDriverOrderDetailModel(orderId = "d2", driverOrderStatus = 20,
            paxOrderDetailList = mapOf("p1" to me, "p2" to other), cPaxOrderId = "p1",
            transportOrder = listOf(HitchOrderTransportOrderModel("p1", 0), HitchOrderTransportOrderModel("p2", 0),
                HitchOrderTransportOrderModel("p1", 1), HitchOrderTransportOrderModel("p2", 1)),
            startPoi = VehiclePoi(lat = 30.1, lon = 120.1), endPoi = VehiclePoi(lat = 30.7, lon = 120.8)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Only p1's two points remain, start then end; the driver order's own start and end and
        // both of p2's points are gone.
        assertEquals(listOf(30.2 to 120.2, 30.4 to 120.5), fragment.routePoints.map { it.lat to it.lng })
    }
}
