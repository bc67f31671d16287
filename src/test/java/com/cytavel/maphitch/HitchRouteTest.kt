/*
 * Adds HitchRouteFragment to an activity and draws a route between two pois. After idling the
 * looper it reads the positions of the car and end markers and the fragment's bottom offset.
 */
package com.cytavel.maphitch

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.cytavel.vehiclemap.component.poi.VehiclePoi
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HitchRouteTest {
    @Test
    fun routeMarksStartAndEndWithTheOldFactory() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = HitchRouteFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val start = VehiclePoi(lat = 30.1, lon = 120.1, shortAddr = "起点")
        val end = VehiclePoi(lat = 30.3, lon = 120.4, shortAddr = "终点")
        // Called after commitNow, so the fragment's view exists when the markers are placed.
        fragment.drawRoute(start, end)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // The car marker takes the start poi's position and the end marker the end poi's; the 1e-6
        // tolerance allows for rounding.
        assertEquals(30.1, fragment.getCarMarker()!!.position!!.lat, 1e-6)
        assertEquals(120.4, fragment.getEndMarker()!!.position!!.lng, 1e-6)
        // no planned path: no toll offset
        assertEquals(0f, fragment.getBottomOffset())
    }
}
