/*
 * Runs the AMap driver navigation fragment in an activity and checks what it does with an order.
 * The route is shared under the MD5 of the driver order id every 3 s, and order states follow
 * passenger events and cancellation. Further tests cover the navigation-settings round trip
 * through shared prefs, spoken guidance without way-point segments, the interval over-speed flag,
 * and polling a passenger's position from a GatewayStandIn. Each test starts from the same
 * fragment holding order drv-9 with passenger p1 at status 20.
 */
package com.cytavel.mapcommon.sctx

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import com.amap.api.navi.model.AMapNaviCameraInfo
import com.amap.api.navi.model.AMapNaviLocation
import com.amap.api.navi.model.NaviLatLng
import com.amap.api.navi.view.OverviewButtonView
import com.amap.sctx.DriverRouteManager
import com.amap.sctx.SCTXNaviViewOptions
import com.cytavel.backend.GatewayStandIn
import com.cytavel.backend.MapActions
import com.cytavel.backend.waitUntil
import com.cytavel.bundlelibrary.util.MD5Utils
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.flutter.platform.android.flutterboost.FlutterHostActivity
import com.cytavel.gateway.FetchManager
import com.cytavel.majia.R
import com.cytavel.map.sctx.driver.HLSCTXDriverManager
import com.cytavel.mapcommon.model.api.order.NaviSettingModel
import com.cytavel.mapcommon.net.model.VehicleUserPositionRes
import com.cytavel.mapcommon.ui.sctx.HLVehicleDriverSCTXMapFragmentGD
import com.cytavel.mapcommon.util.VehicleNaviSettingsManager
import com.cytavel.vehicle.middle.tts.service.TTSServiceManager
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleDriverSCTXUIOptions
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleOrderInfoModel
import com.cytavel.vehiclemap.component.sctx.mode.HLVehiclePaxOrderInfoModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowView
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The navigation SDK's overview button loads its art from the device library only. */
@Implements(OverviewButtonView::class)
class ShadowOverviewButtonView : ShadowView() {
    /**
     * Does nothing, so the SDK view can be built without running its own init.
     */
    @Implementation
    fun init() {
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowOverviewButtonView::class], instrumentedPackages = ["com.amap.api.navi.view"])
class DriverSctxMapTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: FragmentActivity
    private lateinit var map: HLVehicleDriverSCTXMapFragmentGD

    /**
     * Walks up the class chain to the first class that declares the field, so fields of base
     * fragments are found too; it throws if no class declares it.
     */
    private fun <T> Any.field(name: String): T =
        generateSequence<Class<*>>(javaClass) { it.superclass }.first { c -> c.declaredFields.any { it.name == name } }
            .getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    /**
     * Advances the main looper by 200 ms so that posted and briefly delayed work runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    private fun pax(id: String, status: Int) = HLVehiclePaxOrderInfoModel().apply {
        orderId = id; orderStatus = status; startName = "上车点"; endName = "下车点"
        startLatLng = VehicleLatLng(31.1, 121.1); endLatLng = VehicleLatLng(31.3, 121.3)
    }

    /**
     * Reads the fragment's route manager afresh on each call.
     */
    private fun route(): DriverRouteManager = map.field("driverRouteManager")

    @Before
    fun open() {
        ConfigCenterManager.init(app)
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        map = HLVehicleDriverSCTXMapFragmentGD.newInstance(HLVehicleDriverSCTXUIOptions()) as HLVehicleDriverSCTXMapFragmentGD
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, map).commitNow()
        // One passenger at status 20, which the route reports as orderState 1 below.
        map.refresh(HLVehicleOrderInfoModel().apply {
            driverOrderId = "drv-9"; driverOrderType = 0; paxOrderMap["p1"] = pax("p1", 20)
        })
        idle()
    }

    @After
    fun close() = HLSCTXDriverManager.stop()

    @Test
    fun driverMapSharesTheOrderUnderItsMd5Every3sAndFollowsThePassengersStatus() {
        assertEquals(3000, route().field<Int>("positionUploadInterval"))
        assertEquals(true, route().field<Boolean>("positionUploadEnable"))
        assertEquals(MD5Utils.md5("drv-9"), route().field<Any>("orderProperty").field<String>("orderId"))
        assertEquals(1, route().field<Int>("orderState"))

        map.onPaxArrived(pax("p1", 0))
        idle()
        assertEquals(2, route().field<Int>("orderState"))
        // an unknown passenger changes nothing; the passenger on board (50) is state 3
        map.onPaxPickedUp(pax("nobody", 0))
        // An empty passenger id is ignored just like an unknown one.
        map.onPaxPickedUp(pax("", 0))
        idle()
        assertEquals(2, route().field<Int>("orderState"))
        map.onPaxPickedUp(pax("p1", 0))
        idle()
        assertEquals(3, route().field<Int>("orderState"))
        // the cancel names no passenger and still ends the route
        map.onOrderCanceled()
        idle()
        assertEquals(4, route().field<Int>("orderState"))
        // a relay order taken meanwhile goes to the route under the MD5 of its id
        map.onRelayOrder(HLVehicleOrderInfoModel().apply { driverOrderId = "relay-1"; paxOrderMap["r1"] = pax("r1", 0) })
        // No idle comes before this check, so the relay info is set on the route synchronously.
        assertEquals(MD5Utils.md5("relay-1"), route().field<Any>("relayOrderInfo").field<String>("orderId"))
    }

    @Test
    fun settingsRowOpensTheSettingPageAndItsResultIsApplied() {
        map.requireView().findViewById<View>(R.id.ll_navi_setting).performClick()
        // The click starts the page for a result, and its intent is taken from the shadow
        // activity.
        val page = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(FlutterHostActivity::class.java.name, page.component?.className)
        assertEquals("/economic_driver/navigation_setting/page", page.getStringExtra("url"))

        // The manager's own context is read by reflection so that the test writes the same prefs
        // file the fragment reads.
        val prefs = VehicleNaviSettingsManager.getInstance(app).field<Context>("app")
            .getSharedPreferences(VehicleNaviSettingsManager.PREFS, Context.MODE_PRIVATE)
        prefs.edit().putInt("trackingMode", 1).putInt("broadcastMode", 2).commit()
        // Request 2201 with RESULT_OK makes the fragment read the stored settings again; no data
        // intent is needed.
        map.onActivityResult(2201, Activity.RESULT_OK, null)
        idle()
        assertEquals(2, map.field<NaviSettingModel>("naviSettingModel").broadcastMode)
        // trackingMode 1 is expected to give the north-up angle mode.
        assertEquals(SCTXNaviViewOptions.NaviAngleMode.NORTH_UP_MODE,
            map.field<Lazy<SCTXNaviViewOptions>>("mSctxNaviViewOptions\$delegate").value.naviAngleMode)
        // Clears the prefs so these values do not carry over to other tests.
        prefs.edit().clear().commit()
    }

    @Test
    fun guidanceDropsWaypointSegmentsAndIntervalOverSpeedIsToldOnChange() {
        map.onGetNavigationText(1, "前方路口右转,途经点附近,继续直行")
        // The engine held in TTSServiceManager's static field; text handed over before its onInit
        // is fired by hand is spoken once init succeeds.
        val tts = shadowOf(TTSServiceManager::class.java.getDeclaredField("tts").apply { isAccessible = true }.get(null) as TextToSpeech)
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        // The text is split on commas, the segment containing 途经点 is dropped, and the rest are
        // joined with a trailing comma.
        assertEquals("前方路口右转,继续直行,", tts.lastSpokenText)
        map.onGetNavigationText(1, "前方,途经点附近")
        idle()
        // The second text leaves the last spoken text unchanged.
        assertEquals("前方路口右转,继续直行,", tts.lastSpokenText)

        // A speed of 80 against a camera limit of 60 sets the flag, and a null camera then clears
        // it.
        map.onLocationChange(AMapNaviLocation().apply { coord = NaviLatLng(31.2, 121.2); speed = 80f; setTime(1L) })
        val camera = AMapNaviCameraInfo().apply { reasonableSpeedInRemainDist = 60 }
        map.updateIntervalCameraInfo(camera, null, 2)
        assertTrue(map.field("intervalOverSpeed"))
        map.updateIntervalCameraInfo(null, null, 0)
        assertFalse(map.field("intervalOverSpeed"))
    }

    @Test
    fun passengerPositionIsPolledOncePerOrderAndStopsWhenHidden() {
        val standIn = GatewayStandIn().start()
        MapActions.toString()
        FetchManager.getInstance().init(app)
        System.setProperty("cytavel.gateway.url", standIn.url)
        // The GatewayStandIn answers position queries for p1 with these coordinates.
        standIn.state["userPositions"] = mapOf("p1" to mapOf("lat" to 31.15, "lon" to 121.15))
        try {
            map.showPaxPosition(pax("p1", 20))
            // Showing the same passenger twice still leaves one manager, keyed by order id.
            map.showPaxPosition(pax("p1", 20))
            idle()
            val managers = map.field<Lazy<Map<String, Any>>>("mPaxPositionManagerMap\$delegate").value
            assertEquals(setOf("p1"), managers.keys)
            val position = managers.getValue("p1").field<LiveData<VehicleUserPositionRes>>("position")
            // The position arrives asynchronously from the GatewayStandIn, so the test waits for
            // it.
            waitUntil { position.value != null }
            assertEquals(31.15, position.value!!.lat, 0.0)
            map.hidePaxPosition(pax("p1", 20))
            idle()
            // Hiding the passenger removes its manager, leaving the map empty.
            assertTrue(managers.isEmpty())
        } finally {
            System.clearProperty("cytavel.gateway.url")
            standIn.stop()
        }
    }
}
