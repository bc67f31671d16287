/*
 * Checks how the carpool maps take area outlines in the server's encoded form. The opened map
 * parses both areas it is shown into latitude/longitude lists. The passenger main map re-checks an
 * already chosen point once areas arrive. Both tests host a fragment in a Robolectric activity,
 * mark the map as loaded through its moving LiveData, and call idle() so background parsing
 * finishes and its posted results run before assertions.
 */
package com.cytavel.mapeco

import android.os.Looper
import android.util.Base64
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.amap.api.location.AMapLocation
import com.cytavel.dbbundle.DBHelper
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.majia.R
import com.cytavel.mapbundle.LocationManager
import com.cytavel.mapeco.main.CarpoolOpenedMapFragment
import com.cytavel.mapeco.main.CarpoolPaxMainMapFragment
import com.cytavel.mapeco.main.data.AreaInfoModel
import com.cytavel.mapeco.main.data.LatLngModel
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.poi.VehiclePoi
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.util.zip.GZIPOutputStream

@RunWith(RobolectricTestRunner::class)
class CarpoolMapsTest {
    /**
     * Runs four rounds of a 50 ms real sleep followed by one second of main-looper time. This
     * gives off-thread work a chance to finish, then runs what it posts back.
     */
    private fun idle() = repeat(4) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }

    // an outline as the server sends it: Base64 of the GZIP'd "lng lat,lng lat,..."
    private fun outline(text: String): String {
        val out = ByteArrayOutputStream()
        GZIPOutputStream(out).use { it.write(text.toByteArray()) }
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT)
    }

    /**
     * The corners are given as longitude then latitude, the order the outline text uses.
     */
    private val square = "119.99 29.99,120.01 29.99,120.01 30.01,119.99 30.01"

    @Test
    fun openedMapReadsBothAreasOutlinesOnceTheMapIsLoaded() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val map = CarpoolOpenedMapFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, map).commitNow()
        // Marks the map as loaded; the outlines are expected to be read only after this.
        map.vehicleMap.getMovingLiveData().value = true
        val right = AreaInfoModel("r", "滨江片区", areaInfo = outline(square), center = LatLngModel(30.0, 120.0))
        val left = AreaInfoModel("l", "西湖片区", areaInfo = outline("120.1 30.1,120.2 30.1,bad,120.2 30.2"), center = LatLngModel(30.15, 120.15))
        map.showAreas(right, left, IVehicleMap.Padding(0, 0, 0, 0))
        idle()
        // The first pair "119.99 29.99" ends up as latitude 29.99, longitude 119.99, so the text
        // order is swapped when parsed.
        assertEquals(VehicleLatLng(29.99, 119.99), right.areaLatLngList.first())
        assertEquals(4, right.areaLatLngList.size)
        assertEquals(3, left.areaLatLngList.size) // a pair that does not parse is dropped
    }

    @Test
    fun aPointChosenBeforeTheAreasArriveIsCheckedAgainstThemWhenTheyDo() {
        val app = RuntimeEnvironment.getApplication()
        // Sets up the database and login so the fragment has a user u8 whose per-user keys can be
        // read.
        DBHelper.init(app)
        DBAccessor.getInstance().userAccessor.updateLoginInfo("{\"guid\":\"u8\",\"token\":\"t8\"}")
        // The auto-zoom flag for u8 is set before the fragment starts, matching the state the
        // main-map test shows after a first area zoom.
        SPHandle.getInstance(app).putBoolean("${CarpoolPaxMainMapFragment.AUTO_ZOOM_SP_KEY}_u8", true)
        // Supplies a fix at 30.0, 120.0, which the bubble's distance is measured from.
        LocationManager.getInstance().onLocationChanged(AMapLocation("gps").apply { latitude = 30.0; longitude = 120.0; errorCode = 0 })
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val map = CarpoolPaxMainMapFragment.createInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, map).commitNow()
        idle()
        map.vehicleMap.getMovingLiveData().value = true
        map.poiSelected(VehiclePoi(lat = 30.001, lon = 120.0, shortAddr = "西湖文化广场"))
        idle()
        val bubble = map.requireView().findViewById<TextView>(R.id.tvBubble)
        // With no areas yet, the chosen point is shown as outside any open area.
        assertEquals(activity.getString(R.string.text_on_not_opening_area), bubble.text.toString())
        // the area comes as the server's outline text
        map.setAreaInfoList(listOf(AreaInfoModel("a1", "西湖片区", areaInfo = outline(square), center = LatLngModel(30.0, 120.0))))
        idle()
        // Once the area arrives, the same point is inside it. Its 0.001° of latitude from the fix
        // is about 111 m, shown after the name.
        assertEquals("西湖文化广场·111米", bubble.text.toString())
    }
}
