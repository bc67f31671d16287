/*
 * Exercises the map delegate's route, marker and polygon factories, the map-centre anchor view and
 * the pickup-spot geocoder, using an AMap built over a reflective engine. The engine proxy answers
 * every call with false, zero or null. It records in drawn each polyline, marker or polygon option
 * passed to it, and it keeps the camera listener the map registers, so tests can fire camera
 * events by hand. No renderer or geocoder answers here. The tests therefore check what the code
 * hands to the engine and how the components' state changes, including after a failed request.
 */
package com.cytavel.vehiclemap

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.amap.api.maps.AMap
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.DrivePath
import com.amap.api.services.route.DriveStep
import com.amap.api.services.route.TMC
import com.autonavi.amap.mapcore.interfaces.IAMap
import com.cytavel.majia.R
import com.cytavel.mapcommon.base.MapDelegateGD
import com.cytavel.mapcommon.ui.marker.MarkerFactoryGD
import com.cytavel.mapcommon.ui.route.RouteFactoryGD
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.polygon.VehiclePolygonOptions
import com.cytavel.vehiclemap.component.anchor.VehicleAnchor
import com.cytavel.vehiclemap.component.map.VehicleMapGD
import com.cytavel.vehiclemap.component.poi.IVehicleGeocode.RecommendSpotStatus
import com.cytavel.vehiclemap.component.poi.VehicleGeocodeGD
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.time.Duration

/** Map-centre anchor and pickup-spot geocoder over an AMap whose engine hands back its camera listener. */
@RunWith(RobolectricTestRunner::class)
class VehicleMapComponentsTest {

    /**
     * Set when a component registers its listener with the map and null until then, so the
     * component must be built before any camera event is fired.
     */
    private var cameraListener: AMap.OnCameraChangeListener? = null
    private val drawn = ArrayList<Any>()

    private fun amap(): AMap {
        // A dynamic proxy implements the engine interface. Methods with primitive return types get
        // false or zero, because returning null for them would throw when the value is unboxed.
        val engine = Proxy.newProxyInstance(IAMap::class.java.classLoader, arrayOf(IAMap::class.java)) { _, m, args ->
            if (m.name == "addOnCameraChangeListener") cameraListener = args[0] as AMap.OnCameraChangeListener
            if (m.name in setOf("addPolyline", "addMarker", "addPolygon")) drawn.add(args[0])
            when (m.returnType) {
                java.lang.Boolean.TYPE -> false
                java.lang.Float.TYPE -> 0f
                Integer.TYPE -> 0
                else -> null
            }
        } as IAMap
        // The AMap constructor that takes an engine is not public, so it is opened by reflection.
        return AMap::class.java.getDeclaredConstructor(IAMap::class.java).apply { isAccessible = true }.newInstance(engine)
    }

    private fun map() = VehicleMapGD(amap())

    /**
     * The lifecycle is already RESUMED, so observers that the components tie to it are active at
     * once.
     */
    private fun resumedOwner() = object : LifecycleOwner {
        val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override fun getLifecycle(): Lifecycle = registry
    }

    private fun tmc(status: String, vararg points: LatLonPoint) = TMC().apply { setStatus(status); setPolyline(points.toList()) }

    @Test
    fun delegateDrawsTrafficRouteMarkerAndArea() {
        // Built the way the hitch navigation page builds its map delegate.
        val delegate = MapDelegateGD(resumedOwner(), amap(), 1, -1, RuntimeEnvironment.getApplication())
        // One step holds two traffic segments of two points each, one clear and one jammed, which
        // gives four route points.
        val path = DrivePath().apply {
            steps = listOf(DriveStep().apply {
                setTMCs(listOf(
                    tmc("畅通", LatLonPoint(30.0, 120.0), LatLonPoint(30.001, 120.0)),
                    tmc("拥堵", LatLonPoint(30.002, 120.0), LatLonPoint(30.003, 120.0))
                ))
            })
        }
        val overlay = runBlocking { delegate.route.drawDriveRoute(path, RouteFactoryGD.createRouteOptions(RouteFactoryGD.STYLE_TWO)) }
        // single() also shows that the whole route was handed over as one polyline.
        val line = drawn.single() as PolylineOptions
        assertEquals(4, line.points.size)
        // Clear, clear, then the jammed segment's texture for the segment that starts in it.
        assertEquals(listOf(0, 0, 2), line.customTextureIndex)
        // The returned overlay holds the same four points.
        assertEquals(4, overlay?.getPoints(true)?.size)

        // After the car marker gets a position, the latest marker options in drawn carry that
        // position and a vertical anchor of 0.5.
        delegate.markerFactory.createMarker(MarkerFactoryGD.CAR_MARKER)!!.position = VehicleLatLng(30.0, 120.0)
        val marker = drawn.last() as MarkerOptions
        assertEquals(0.5f, marker.anchorV, 0f)
        assertEquals(30.0, marker.position.latitude, 1e-9)

        // The square runs from (0,0) to (1,1). The point (0.5,0.5) lies inside it, (1.5,0.5) lies
        // outside on the latitude side, and a null point counts as not contained.
        val square = listOf(VehicleLatLng(0.0, 0.0), VehicleLatLng(0.0, 1.0), VehicleLatLng(1.0, 1.0), VehicleLatLng(1.0, 0.0))
        val area = delegate.polygonFactory.addPolygon(VehiclePolygonOptions("area-1", square))
        assertTrue(area.contains(VehicleLatLng(0.5, 0.5)))
        assertFalse(area.contains(VehicleLatLng(1.5, 0.5)))
        assertFalse(area.contains(null))
    }

    @Test
    fun anchorBubbleAndLoadingHandOver() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val anchor = VehicleAnchor(activity)
        activity.setContentView(anchor)
        // No description is passed, so the description line is hidden while the title shows.
        anchor.showBubble("East Gate", null)
        assertEquals("East Gate", anchor.findViewById<TextView>(R.id.tvBubble).text.toString())
        assertEquals(View.GONE, anchor.findViewById<View>(R.id.tvBubbleDesc).visibility)
        assertEquals(View.VISIBLE, anchor.getBubbleContainer().visibility)
        anchor.hideBubble()
        // Hiding sets the bubble to INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, anchor.getBubbleContainer().visibility)

        val pin = anchor.findViewById<ImageView>(R.id.ivAnchor)
        anchor.startLoading()
        // Kept so that later checks can compare the pin's background by identity.
        val start = pin.background
        // Moving the main looper on by one second lets the start animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The start animation ended and handed the pin to the looping in-progress one.
        assertNotSame(start, pin.background)
        anchor.stopLoading()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The end animation finished and put the start drawable back for the next load.
        assertSame(start, pin.background)
    }

    @Test
    fun geocodeFollowsCameraAndPause() {
        // Building the geocoder registers its camera listener on the map, and the engine proxy
        // captures it.
        val geocode = VehicleGeocodeGD(resumedOwner(), map())
        val (status, _) = geocode.initRecommendSpot()
        // A camera change in progress switches the status to map-moving before any request is
        // made.
        cameraListener!!.onCameraChange(CameraPosition(LatLng(31.2, 121.5), 17f, 0f, 0f))
        assertEquals(RecommendSpotStatus.STATUS_MAP_MOVING, status.value)

        // A finished move asks for the spot; no geocoder answers here, so the request fails.
        cameraListener!!.onCameraChangeFinish(CameraPosition(LatLng(31.2, 121.5), 17f, 0f, 0f))
        // The failure arrives asynchronously. The looper is run in a loop for up to 10 s until the
        // failed status shows.
        val deadline = System.currentTimeMillis() + 10_000
        while (status.value != RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL, status.value)
        // The loading flag is cleared once the request has failed.
        assertEquals(false, geocode.getSpotLoading().value)

        // While recommending is paused, a camera change no longer moves the status away from the
        // failure.
        geocode.pauseRecommend()
        cameraListener!!.onCameraChange(CameraPosition(LatLng(31.3, 121.5), 17f, 0f, 0f))
        assertEquals(RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL, status.value)
    }
}
