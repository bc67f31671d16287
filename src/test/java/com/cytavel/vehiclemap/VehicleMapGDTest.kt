/*
 * Checks VehicleMapGD's camera, touch and location-style handling over an AMap built on a
 * reflective engine. The engine proxy records each camera update and location style passed to it.
 * It keeps the camera listener and every touch listener that the map registers, and it returns
 * default values for other calls, including a new MyLocationStyle when one is asked for. Tests
 * fire camera and touch events through the captured listeners and then read the map's LiveData.
 */
package com.cytavel.vehiclemap

import android.os.SystemClock
import android.view.MotionEvent
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdate
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MyLocationStyle
import com.autonavi.amap.mapcore.interfaces.IAMap
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.VehicleMapGD
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

/** The vehicle map over an AMap whose engine records camera moves and hands back its listeners. */
@RunWith(RobolectricTestRunner::class)
class VehicleMapGDTest {

    private val moves = ArrayList<CameraUpdate>()
    private var cameraListener: AMap.OnCameraChangeListener? = null
    /**
     * A list, so that every touch listener the map registers receives the event.
     */
    private var touchListeners = ArrayList<AMap.OnMapTouchListener>()
    private val styles = ArrayList<MyLocationStyle>()

    private fun map(): VehicleMapGD {
        val engine = Proxy.newProxyInstance(IAMap::class.java.classLoader, arrayOf(IAMap::class.java)) { _, m, args ->
            when (m.name) {
                "moveCamera", "animateCamera" -> moves.add(args[0] as CameraUpdate)
                "addOnCameraChangeListener" -> cameraListener = args[0] as AMap.OnCameraChangeListener
                "addOnMapTouchListener" -> touchListeners.add(args[0] as AMap.OnMapTouchListener)
                "setMyLocationStyle" -> styles.add(args[0] as MyLocationStyle)
            }
            when (m.returnType) {
                java.lang.Boolean.TYPE -> false
                java.lang.Float.TYPE -> 0f
                Integer.TYPE -> 0
                // Calls that return a location style get a new instance instead of null.
                MyLocationStyle::class.java -> MyLocationStyle()
                else -> null
            }
        } as IAMap
        // The AMap constructor that takes an engine is not public, so it is opened by reflection.
        val amap = AMap::class.java.getDeclaredConstructor(IAMap::class.java).apply { isAccessible = true }.newInstance(engine)
        return VehicleMapGD(amap)
    }

    private fun camera(lat: Double, lng: Double) = CameraPosition(LatLng(lat, lng), 15f, 0f, 0f)

    @Test
    fun moveToUsesZoom17AndCameraChangesPublishCenter() {
        val map = map()
        map.moveTo(VehicleLatLng(31.2, 121.5), false)
        // single() shows that moveTo issues exactly one camera update. That update's delegate
        // exposes the target and the zoom.
        val msg = moves.single().cameraUpdateFactoryDelegate
        assertEquals(17f, msg.cameraPosition.zoom, 0f)
        assertEquals(31.2, msg.cameraPosition.target.latitude, 1e-9)

        cameraListener!!.onCameraChange(camera(31.0, 121.0))
        // The first flag is true while the camera is changing and false once the change finishes.
        // The centre follows each event.
        assertEquals(Triple(true, false, VehicleLatLng(31.0, 121.0)), map.getCenterStateLiveData().value)
        cameraListener!!.onCameraChangeFinish(camera(31.1, 121.1))
        assertEquals(Triple(false, false, VehicleLatLng(31.1, 121.1)), map.getCenterStateLiveData().value)
    }

    @Test
    fun twoFingerMoveWithoutTargetChangeIsNotMoving() {
        val map = map()
        cameraListener!!.onCameraChange(camera(30.0, 120.0))
        val t = SystemClock.uptimeMillis()
        // Two pointers with ids 0 and 1, both at the origin, make up a two-finger ACTION_MOVE.
        val props = Array(2) { MotionEvent.PointerProperties().apply { id = it } }
        val coords = Array(2) { MotionEvent.PointerCoords() }
        val twoFingers = MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        touchListeners.forEach { it.onTouch(twoFingers) }
        assertTrue(map.isMapLoaded())

        cameraListener!!.onCameraChange(camera(30.0, 120.0))
        // After the two-finger gesture, a change to the same target counts as not moving and
        // carries an empty default position.
        val data = map.getCameraDataLiveData().value!!
        assertFalse(data.isMoving)
        assertEquals(VehicleLatLng(), data.latLng)
        // the center state keeps the last real move
        assertEquals(VehicleLatLng(30.0, 120.0), map.getCenterStateLiveData().value!!.third)
    }

    @Test
    fun stopTrackingSetsTheStyleWithAnInvisibleAccuracyCircleOnTheMap() {
        // stopTracking sets exactly one style. Its accuracy circle has stroke and fill colour 0,
        // which is fully transparent in ARGB.
        map().stopTracking()
        assertEquals(0, styles.single().strokeColor)
        assertEquals(0, styles.single().radiusFillColor)
    }
}
