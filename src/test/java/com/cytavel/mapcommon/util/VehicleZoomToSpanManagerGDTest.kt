/*
 * Tests when VehicleZoomToSpanManagerGD moves the camera. A proxy IAMap counts animateCamera calls
 * in moves, keeps the registered touch listener, always reports the camera at 30.0, 120.0 and zoom
 * 15, and answers calculateZoomToSpanLevel with whatever fit holds. Each test changes fit before a
 * trigger and then compares moves, so every decision is made against that fixed camera. The routes
 * manager is a DriverRouteManager whose car and end markers sit at fixed points.
 */
package com.cytavel.mapcommon.util

import android.os.Looper
import android.util.Pair
import android.view.MotionEvent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.amap.api.maps.AMap
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.sctx.DriverRouteManager
import com.autonavi.amap.mapcore.interfaces.IAMap
import com.cytavel.vehiclemap.component.map.IVehicleMap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.time.Duration

/** Camera fitting of the driver's trip map, over an AMap engine that reports the fit and records camera moves. */
@RunWith(RobolectricTestRunner::class)
class VehicleZoomToSpanManagerGDTest {
    private var moves = 0
    private var touch: AMap.OnMapTouchListener? = null
    /**
     * Holds the zoom and centre the engine reports as the best fit; tests overwrite it before each
     * trigger.
     */
    private var fit = Pair(15f, LatLng(30.0, 120.0))

    private fun manager(): VehicleZoomToSpanManagerGD {
        val engine = Proxy.newProxyInstance(IAMap::class.java.classLoader, arrayOf(IAMap::class.java)) { _, m, args ->
            when {
                m.name.startsWith("animateCamera") -> moves++
                m.name == "addOnMapTouchListener" -> touch = args[0] as AMap.OnMapTouchListener
                // Returned directly so the camera never changes, which means every comparison is
                // against zoom 15 at 30.0, 120.0.
                m.name == "getCameraPosition" -> return@newProxyInstance CameraPosition(LatLng(30.0, 120.0), 15f, 0f, 0f)
                m.name == "calculateZoomToSpanLevel" -> return@newProxyInstance fit
            }
            // A Proxy needs non-null values for primitive returns, so defaults are supplied for
            // boolean, float and int.
            when (m.returnType) {
                java.lang.Boolean.TYPE -> false
                java.lang.Float.TYPE -> 0f
                Integer.TYPE -> 0
                else -> null
            }
        } as IAMap
        val aMap = AMap::class.java.getDeclaredConstructor(IAMap::class.java).apply { isAccessible = true }.newInstance(engine)
        // Only the two marker getters are overridden. Both markers have no engine behind them and
        // just carry the positions 30.0, 120.0 and 30.05, 120.0.
        val routes = object : DriverRouteManager(RuntimeEnvironment.getApplication(), aMap, null, null) {
            override fun getCarMarker() = Marker(null, MarkerOptions().position(LatLng(30.0, 120.0)), "car")
            override fun getEndPointMarker() = Marker(null, MarkerOptions().position(LatLng(30.05, 120.0)), "end")
        }
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
            override fun getLifecycle(): Lifecycle = registry
        }
        return VehicleZoomToSpanManagerGD(owner, routes, aMap, IVehicleMap.Padding(10, 10, 10, 10))
    }

    @Test
    fun refitsOnlyPast20MetresOrHalfAZoomStepUnlessStatus40() {
        val manager = manager()
        // The centre is off by 0.0001° of latitude, about 11 m, and the zoom by 0.4. Neither is
        // enough, so no move.
        fit = Pair(15.4f, LatLng(30.0001, 120.0))
        manager.zoomToSpan()
        assertEquals(0, moves)
        // The same 11 m, but the zoom is now off by 0.5, which counts: one move.
        fit = Pair(15.5f, LatLng(30.0001, 120.0))
        manager.zoomToSpan()
        assertEquals(1, moves)
        // The zoom is unchanged but the centre is off by 0.001°, about 111 m: a move on distance
        // alone.
        fit = Pair(15f, LatLng(30.001, 120.0))
        manager.zoomToSpan()
        assertEquals(2, moves)
        // The fit equals the camera, so the move after status 40 comes from the status itself.
        fit = Pair(15f, LatLng(30.0, 120.0))
        manager.updatePaxOrderStatus("p1", 40)
        assertEquals(3, moves)
    }

    @Test
    fun touchPausesTenSecondsAndFreeModeStops() {
        val manager = manager()
        // Sets a fit far enough away that any refit would animate the camera.
        fit = Pair(15f, LatLng(30.001, 120.0))
        touch!!.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        touch!!.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        // Nine seconds after the release, the camera is still untouched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
        assertEquals(0, moves)
        // After eleven seconds in total, the pause has ended and one refit has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(1, moves)
        // Zoom state 0 stops further refits, even across 30 more seconds.
        manager.setZoomState(0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals(1, moves)
    }
}
