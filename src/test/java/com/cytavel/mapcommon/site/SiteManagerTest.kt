/*
 * Checks the two station-trip managers by what they hand to the map engine. A proxy IAMap puts the
 * first argument of each addPolyline and addMarker call into drawn, and the tests read back
 * polyline latitudes and marker counts. Both managers share one MapDelegateGD on a resumed
 * lifecycle. drawSiteRoute runs to completion under runBlocking before anything is asserted.
 */
package com.cytavel.mapcommon.site

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.amap.api.maps.AMap
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import com.autonavi.amap.mapcore.interfaces.IAMap
import com.cytavel.mapcommon.base.MapDelegateGD
import com.cytavel.mapcommon.ui.marker.MarkerFactoryGD
import com.cytavel.mapcommon.ui.site.DriverSiteManager
import com.cytavel.mapcommon.ui.site.PassengerSiteManager
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.poi.VehiclePoi
import com.cytavel.vehiclemap.component.site.VehicleSite
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

/** Station trips drawn on an AMap whose engine records what is added. */
@RunWith(RobolectricTestRunner::class)
class SiteManagerTest {
    /**
     * Declared above delegate because initialisers run in order: the engine built for delegate
     * already has this list to write to if it draws while MapDelegateGD is being constructed.
     */
    private val drawn = ArrayList<Any>()

    private val delegate = MapDelegateGD(object : LifecycleOwner {
        val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override fun getLifecycle(): Lifecycle = registry
    }, amap(), 1, -1, RuntimeEnvironment.getApplication())

    private fun amap(): AMap {
        // A Proxy may not return null from a method with a primitive return type, because that
        // throws NullPointerException. So boolean, float and int calls get false, 0f and 0, and
        // every other call gets null.
        val engine = Proxy.newProxyInstance(IAMap::class.java.classLoader, arrayOf(IAMap::class.java)) { _, m, args ->
            if (m.name in setOf("addPolyline", "addMarker")) drawn.add(args[0])
            when (m.returnType) {
                java.lang.Boolean.TYPE -> false
                java.lang.Float.TYPE -> 0f
                Integer.TYPE -> 0
                else -> null
            }
        } as IAMap
        // AMap is built around the proxy through its IAMap constructor, reached by reflection with
        // access forced on.
        return AMap::class.java.getDeclaredConstructor(IAMap::class.java).apply { isAccessible = true }.newInstance(engine)
    }

    /**
     * Each site is a one-point POI with a dot type and an optional bubble type, which defaults to
     * 0.
     */
    private fun site(lat: Double, lon: Double, type: Int, bubble: Int = 0) =
        VehicleSite(VehiclePoi(lat = lat, lon = lon, shortAddr = "站"), delegate, type, bubble)

    /**
     * Each drawn polyline is reduced to its latitudes in order, so a walk from 30.0 to 30.001
     * becomes [30.0, 30.001].
     */
    private fun lines() = drawn.filterIsInstance<PolylineOptions>().map { line -> line.points.map { it.latitude } }

    @Test
    fun passengerWalksToBoardingRidesAndSkipsAnUnknownEnd() {
        // The ride starts exactly at the boarding site and ends exactly at the drop-off site.
        val ride = listOf(VehicleLatLng(30.001, 120.001), VehicleLatLng(30.01, 120.01))
        val manager = PassengerSiteManager(
            delegate, listOf(ride),
            site(30.0, 120.0, MarkerFactoryGD.SITE_DOT),
            site(30.001, 120.001, MarkerFactoryGD.SITE_ON_DOT, MarkerFactoryGD.SITE_ON_BUBBLE),
            site(30.01, 120.01, MarkerFactoryGD.SITE_OFF_DOT, MarkerFactoryGD.SITE_OFF_BUBBLE),
            site(0.0, 0.0, MarkerFactoryGD.SITE_END_POINT)
        )
        runBlocking { manager.drawSiteRoute() }
        // Walk from the rider to boarding, then the ride; no walk to the unknown end.
        assertEquals(listOf(listOf(30.0, 30.001), listOf(30.001, 30.01)), lines())
        // The rider's dot, and boarding and drop-off with their bubbles; the end has no place.
        assertEquals(5, drawn.filterIsInstance<MarkerOptions>().size)
    }

    @Test
    fun driverDrawsThreeLegsLastToFirst() {
        // Builds three legs starting at latitudes 30.0, 30.1 and 30.2, each running 0.05 north at
        // longitude 120.0.
        val legs = listOf(30.0, 30.1, 30.2).map { listOf(VehicleLatLng(it, 120.0), VehicleLatLng(it + 0.05, 120.0)) }
        val manager = DriverSiteManager(
            delegate, legs, site(30.0, 120.0, MarkerFactoryGD.SITE_DOT), site(30.05, 120.0, MarkerFactoryGD.SITE_ON_DOT),
            site(30.1, 120.0, MarkerFactoryGD.SITE_OFF_DOT), site(30.25, 120.0, MarkerFactoryGD.SITE_END_POINT)
        )
        runBlocking { manager.drawSiteRoute() }
        // Comparing each line's first latitude shows the drawing order: 30.2, 30.1, 30.0 means the
        // last leg is drawn first.
        assertEquals(listOf(30.2, 30.1, 30.0), lines().map { it.first() })
    }
}
