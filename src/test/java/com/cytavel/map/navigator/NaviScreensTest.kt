/*
 * Walks the navigation entry points: a router link through the scheme activity to the drive page,
 * the disclaimer screen between startNavi and the drive page, the gateway failure path, and a ride
 * without a start point. Disclaimers come from the gateway's naviProtocols state keyed by business
 * type. Type 3 gets one in the tests that set it, while type 7 never does. Callback events land in
 * exits in order, and started activities are read off the shadow application's queue, with
 * nextStarted() waiting for asynchronous starts.
 */
package com.cytavel.map.navigator

import android.content.Intent
import android.widget.FrameLayout
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.amap.api.maps.MapsInitializer
import com.cytavel.atlas.utils.PrivacyUtils
import com.cytavel.backend.NaviActions
import com.cytavel.backend.SignedInGateway
import com.cytavel.backend.waitUntil
import com.cytavel.majia.R
import com.cytavel.map.navigator.callback.HelloMapNaviCallback
import com.cytavel.map.navigator.drive.DefaultDriveNaviActivity
import com.cytavel.map.navigator.model.HLNaviParams
import com.cytavel.map.navigator.model.HelloNaviPoi
import com.cytavel.map.navigator.protocol.ProtocolActivity
import com.cytavel.map.navigator.ride.RideRouteCalculateActivity
import com.cytavel.map.navigator.scheme.HelloNaviSchemeActivity
import com.cytavel.mapbundle.LocationManager
import com.cytavel.router.HelloRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class NaviScreensTest {
    @get:Rule
    val gateway = SignedInGateway { NaviActions.load() }
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Records callback events in the order they arrive, as "exit" or "initFailure".
     */
    private val exits = ArrayList<String>()
    private val callback = object : HelloMapNaviCallback {
        override fun onExit() {
            exits.add("exit")
        }

        override fun onInitFailure() {
            exits.add("initFailure")
        }
    }

    /**
     * Starts drive navigation to 30.2, 120.1 with business info "order=1"; only businessType
     * varies between tests.
     */
    private fun startNavi(businessType: Int) = HelloMapNavigator.startNavi(app, HelloNaviType.DRIVE,
        HelloNaviParams(HelloNaviPoi(30.2, 120.1, "终点")), businessType, "order=1", callback)

    /**
     * Waits for an asynchronous start, then pops it from the queue so later calls see only later
     * starts; returns null when nothing was started by then.
     */
    private fun nextStarted(): Intent? {
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun driverNavigationLinkOpensTheDriveScreenWithTheLinksPoints() {
        HelloRouter.init()
        // The route's extras carry the destination, which the drive intent below must keep.
        HelloRouter.build(app, "/hlmap_driver_navigation").putExtra("toLat", 30.2).putExtra("toLon", 120.1).start()
        val scheme = shadowOf(app).nextStartedActivity
        assertEquals(HelloNaviSchemeActivity::class.java.name, scheme.component?.className)

        // create() alone is enough, because by then the scheme activity has started the drive page
        // and is finishing.
        val activity = Robolectric.buildActivity(HelloNaviSchemeActivity::class.java, scheme).create().get()
        val drive = shadowOf(app).nextStartedActivity
        assertEquals(DefaultDriveNaviActivity::class.java.name, drive.component?.className)
        assertEquals(120.1, drive.getDoubleExtra("toLon", 0.0), 0.0)
        assertTrue(activity.isFinishing)

        // Once the user agreed (the portal then tells the map SDKs), the drive page opens: its fragment's views are
        // made, AMap's navi view in their container. On a device the navi view's map hands AMap its context, which
        // decodes the page's icons (with real graphics, as on a device); the navi engine and its resource pack don't
        // load here.
        MapsInitializer.initialize(app)
        PrivacyUtils.agreePrivacy(app)
        LocationManager.getInstance().initAppLocation(app)
        val page = Robolectric.buildActivity(DefaultDriveNaviActivity::class.java, drive).setup().get()
        // One child in the container means the navi view was added to the fragment's layout.
        assertEquals(1, page.fragment!!.requireView().findViewById<FrameLayout>(R.id.hl_navi_view_container).childCount)
    }

    @Test
    fun anUnagreedDisclaimerIsShownAndAgreeingOpensTheNavigationOnceAndForAll() {
        // Business type 3 gets a disclaimer, and its content string is what the protocol screen
        // must show.
        gateway.standIn.state["naviProtocols"] = mapOf(3 to mapOf("guid" to "p3", "title" to "免责声明", "content" to "请遵守交通规则"))
        startNavi(3)
        val protocol = Robolectric.buildActivity(ProtocolActivity::class.java, nextStarted()).setup().get()
        assertEquals("请遵守交通规则", protocol.findViewById<TextView>(R.id.tvContent).text.toString())

        // Agreeing starts the drive page with the original params and business info, and finishes
        // the protocol screen.
        protocol.findViewById<TextView>(R.id.tvAgree).performClick()
        val drive = nextStarted()!!
        assertEquals(DefaultDriveNaviActivity::class.java.name, drive.component?.className)
        assertEquals(30.2, drive.getParcelableExtra<HLNaviParams>("navi_params")!!.endPoi!!.lat, 0.0)
        assertEquals("order=1", drive.getStringExtra(DefaultDriveNaviActivity.KEY_BUSINESS_INFO))
        assertTrue(protocol.isFinishing)

        // The same business type now skips the disclaimer, so the agreement is kept after the
        // first time.
        startNavi(3)
        assertEquals(DefaultDriveNaviActivity::class.java.name, nextStarted()?.component?.className)
    }

    @Test
    fun disagreeingClosesWithoutNavigationAndABusinessWithoutDisclaimerNavigatesAtOnce() {
        gateway.standIn.state["naviProtocols"] = mapOf(3 to mapOf("guid" to "p3", "title" to "免责声明", "content" to "c"))
        startNavi(3)
        val protocol = Robolectric.buildActivity(ProtocolActivity::class.java, nextStarted()).setup().get()
        // Disagreeing reports onExit to the caller and starts nothing.
        protocol.findViewById<TextView>(R.id.tvDisAgree).performClick()
        assertEquals(listOf("exit"), exits)
        assertNull(shadowOf(app).nextStartedActivity)

        // Type 7 has no entry in naviProtocols, so navigation starts without the protocol screen.
        startNavi(7)
        assertEquals(DefaultDriveNaviActivity::class.java.name, nextStarted()?.component?.className)
    }

    @Test
    fun aGatewayErrorOpensNothing() {
        // With the gateway stopped, the request startNavi makes fails.
        gateway.standIn.stop()
        startNavi(3)
        assertNull(nextStarted())
    }

    @Test
    fun aGatewayErrorTellsTheCallerTheNavigationFailed() {
        gateway.standIn.stop()
        startNavi(3)
        // The failure reaches the callback asynchronously, so the test waits for it before
        // checking.
        waitUntil { exits.isNotEmpty() }
        assertEquals(listOf("initFailure"), exits)
    }

    @Test
    fun aRideWithoutStartStartsWhereTheUserIs() {
        LocationManager.getInstance().updateAMapLocation(AMapLocation("gps").apply { latitude = 30.1; longitude = 120.0; errorCode = 0 })
        // Only the end point is given, so the ride activity's start extra comes from the location
        // set above.
        HelloMapNavigator.startNavi(app, HelloNaviType.RIDE, HelloNaviParams(HelloNaviPoi(30.2, 120.1, "终点")), 7, "", callback)
        val ride = nextStarted()!!
        assertEquals(RideRouteCalculateActivity::class.java.name, ride.component?.className)
        assertEquals(30.1, (ride.getSerializableExtra("start") as HelloNaviPoi).lat, 0.0)
    }
}
