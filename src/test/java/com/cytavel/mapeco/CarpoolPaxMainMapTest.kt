/*
 * Tests the carpool passenger main map. A first area list zooms the map and records that per user.
 * A chosen point's bubble and published poi info say whether the point lies in an area.
 * calculationNearestAreaGuid picks the containing polygon, or else the closest area centre. The
 * fragment test seeds a database login, a location fix and a loaded map before feeding areas and
 * points, idling between steps so off-thread work and its main-thread callbacks complete.
 */
package com.cytavel.mapeco

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.amap.api.location.AMapLocation
import com.cytavel.dbbundle.DBHelper
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.majia.R
import com.cytavel.mapbundle.LocationManager
import com.cytavel.mapeco.main.CarpoolPaxMainMapFragment
import com.cytavel.mapeco.main.data.AreaInfoModel
import com.cytavel.mapeco.main.data.AreaPoiInfoModel
import com.cytavel.mapeco.main.data.LatLngModel
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.poi.VehiclePoi
import com.cytavel.vehiclemap.component.polygon.IVehiclePolygon
import com.cytavel.vehiclemap.component.polygon.VehiclePolygonOptions
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CarpoolPaxMainMapTest {
    // the map's user and area work runs off the main thread: let it finish, then run what it posts back
    private fun idle(s: Long = 1) = repeat(4) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s)) }

    @Test
    fun areaZoomsOncePerUserAndTheBubbleTellsInsideFromOutside() {
        val app = RuntimeEnvironment.getApplication()
        DBHelper.init(app)
        DBAccessor.getInstance().userAccessor.updateLoginInfo("{\"guid\":\"u7\",\"token\":\"t7\"}")
        LocationManager.getInstance().onLocationChanged(AMapLocation("gps").apply { latitude = 30.0; longitude = 120.0; errorCode = 0 })
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val map = CarpoolPaxMainMapFragment.createInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, map).commitNow()
        // Two seconds per round here gives the fragment's startup work more time before the map is
        // marked loaded.
        idle(2)
        map.vehicleMap.getMovingLiveData().value = true // the SDK's map-loaded callback
        var info: AreaPoiInfoModel? = null
        // Keeps the latest poi info the fragment publishes, which is checked after each selection.
        map.observePoiInfo(activity) { info = it }

        val square = listOf(VehicleLatLng(29.99, 119.99), VehicleLatLng(29.99, 120.01), VehicleLatLng(30.01, 120.01), VehicleLatLng(30.01, 119.99))
        // The areas are given as ready latitude/longitude lists here, rather than as encoded
        // outline text.
        map.setAreaInfoList(listOf(AreaInfoModel("a1", "西湖片区", center = LatLngModel(30.0, 120.0), areaLatLngList = square)))
        idle()
        // The zoom flag is stored under the key suffixed with the user guid, so it is set for u7
        // and stays unset for any other suffix.
        assertTrue(SPHandle.getInstance(app).getBoolean("${CarpoolPaxMainMapFragment.AUTO_ZOOM_SP_KEY}_u7", false))
        assertFalse(SPHandle.getInstance(app).getBoolean("${CarpoolPaxMainMapFragment.AUTO_ZOOM_SP_KEY}_other", false))

        // a point inside the area: its name and distance from the fix, area guid published
        map.poiSelected(VehiclePoi(lat = 30.001, lon = 120.0, shortAddr = "西湖文化广场"))
        idle()
        val bubble = map.requireView().findViewById<TextView>(R.id.tvBubble)
        // 30.001 against the fix at 30.0 is 0.001° of latitude, about 111 m.
        assertEquals("西湖文化广场·111米", bubble.text.toString())
        assertEquals(setOf("a1"), info!!.areaGuids)

        // a point outside every area: the not-open text, no area
        map.poiSelected(VehiclePoi(lat = 30.1, lon = 120.1, shortAddr = "远处"))
        // 30.1, 120.1 is outside the square, which only spans 29.99 to 30.01 on each axis.
        idle()
        assertEquals(activity.getString(R.string.text_on_not_opening_area), bubble.text.toString())
        // Outside every area, the published info says the point is not in an area.
        assertFalse(info!!.isInArea)
    }

    @Test
    fun nearestAreaIsTheContainingOneElseTheClosestCentre() = runBlocking {
        // A square 0.02° wide around 30.0, 120.0; the stub polygon below uses it to answer
        // contains.
        val square = VehiclePolygonOptions(listOf(VehicleLatLng(29.99, 119.99), VehicleLatLng(29.99, 120.01), VehicleLatLng(30.01, 120.01), VehicleLatLng(30.01, 119.99)), "in")
        val polygons = linkedMapOf<String, IVehiclePolygon>("in" to object : IVehiclePolygon {
            override fun contains(latLng: VehicleLatLng?) = square.contains(latLng)
            override fun remove() {}
        })
        // Neither area is the "in" polygon: far is centred at 31.0, 121.0 and near at 30.2, 120.2.
        val areas = listOf(AreaInfoModel("far", center = LatLngModel(31.0, 121.0)), AreaInfoModel("near", center = LatLngModel(30.2, 120.2)))
        // 30.0, 120.0 is inside the "in" polygon, so its key is returned with true, even though no
        // area in the list carries that guid.
        assertEquals("in" to true, CarpoolPaxMainMapFragment.calculationNearestAreaGuid(polygons.entries, areas, VehicleLatLng(30.0, 120.0)))
        // Outside the polygon, the closest centre wins: near is about 0.14° away against far's
        // 1.27°, and it is returned with false.
        assertEquals("near" to false, CarpoolPaxMainMapFragment.calculationNearestAreaGuid(polygons.entries, areas, VehicleLatLng(30.1, 120.1)))
        // With no areas and the point outside every polygon, there is no answer.
        assertNull(CarpoolPaxMainMapFragment.calculationNearestAreaGuid(polygons.entries, emptyList(), VehicleLatLng(30.1, 120.1)))
    }
}
