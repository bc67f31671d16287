/*
 * Gets the POI map business service from the router by key and checks that each POI map service
 * owns one fragment. It also checks that the service's geocode start and stop calls reach the
 * fragment's geocode component. A dynamic proxy takes that component's place and records the names
 * of the methods invoked on it.
 */
package com.cytavel.map_business_poi

import com.cytavel.map_business_poi.main.POIMainMapFragment
import com.cytavel.map_business_poi.main.service.MapPOISercviceImpl
import com.cytavel.vehiclemap.component.poi.IVehicleGeocode
import java.lang.reflect.Proxy
import com.cytavel.mapservice.IMapBusinessService
import com.cytavel.router.HelloRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PoiMapServiceTest {
    @Test
    fun routerGivesPoiMapServiceThatOwnsItsFragment() {
        // Services are looked up by interface plus key, and !! fails the test when nothing is
        // registered under that key.
        val business = HelloRouter.getService(IMapBusinessService::class.java, "PoiMapServiceImplKey")!!
        val first = business.getMapPoiService()
        val fragment = first.getFragment()
        assertTrue(fragment is POIMainMapFragment)
        assertSame(fragment, first.getFragment())
        // A second getMapPoiService() call gives a service with its own fragment, so fragments are
        // not shared between services.
        assertNotSame(fragment, business.getMapPoiService().getFragment())
    }

    @Test
    fun startGeocodeLocatesAndStopGeocodeDropsTheRecommendation() {
        val calls = ArrayList<String>()
        // Every call on the proxy appends the method name and returns null.
        val geocode = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IVehicleGeocode::class.java)) { _, m, _ -> calls.add(m.name); null }
        val service = MapPOISercviceImpl()
        // Puts the recording proxy into the fragment's private geocode field by reflection, before
        // any geocode call.
        POIMainMapFragment::class.java.getDeclaredField("geocode").apply { isAccessible = true }.set(service.getFragment(), geocode)
        service.startGeocode()
        service.stopGeocode()
        assertEquals(listOf("locate", "cancelRecommend"), calls)
    }
}
