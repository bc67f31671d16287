/*
 * One test checks how VehicleNaviGDFragment reports arrival at a way point and at the destination
 * through its view model's LiveData values.
 */
package com.cytavel.vehicle.navi

import androidx.fragment.app.FragmentActivity
import com.cytavel.vehiclemap.component.navi.VehicleNaviGDFragment
import com.cytavel.vehiclemap.component.navi.VehicleNaviLatLng
import com.cytavel.vehiclemap.component.navi.mode.NaviMapRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VehicleNaviGDFragmentTest {
    @Test
    fun stopsReachedWrapOverTheRequestsWayPointsAndArrivalIsTold() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val stops = listOf(VehicleNaviLatLng(30.1, 120.1), VehicleNaviLatLng(30.2, 120.2))
        val fragment = VehicleNaviGDFragment.newInstance(
            NaviMapRequest(naviType = 0, wayPoints = stops)) as VehicleNaviGDFragment
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        // Index 3 over two stops wraps to 3 % 2 = 1, so stops[1] is reported, paired with the
        // index as given, 3.
        fragment.onArrivedWayPoint(3)
        assertEquals(3 to stops[1], fragment.getNaviViewModel().wayPoint().value)
        fragment.onArriveDestination()
        // After arriving at the destination, arrival holds 0.
        assertEquals(0, fragment.getNaviViewModel().arrival().value)
    }
}
