/*
 * Hosts HitchMapFragment in a FragmentActivity with STYLE_2 in its arguments. It checks the anchor
 * view the fragment puts into flAnchor and the LiveData the fragment exposes. A location is pushed
 * into LocationManager before the activity is built so the map has a last known position. After
 * the looper idles, moveToPoi is expected to publish the poi through getSelectedPoi and set
 * getRecommendSpotStatus to loading.
 */
package com.cytavel.maphitch

import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.amap.api.location.AMapLocation
import com.cytavel.mapbundle.LocationManager
import com.cytavel.majia.R
import com.cytavel.vehiclemap.component.poi.IVehicleGeocode
import com.cytavel.vehiclemap.component.poi.VehiclePoi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HitchMapTest {
    @Test
    fun hostedMapShowsItsStyleAnchorAndPublishesAChosenPoi() {
        // the map opens on the last known fix
        LocationManager.getInstance().onLocationChanged(AMapLocation("gps").apply { latitude = 30.0; longitude = 120.0; errorCode = 0 })
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // STYLE_KEY picks the style; with STYLE_2 the first child of flAnchor is expected to be a
        // VehicleAnchorOld.
        val fragment = HitchMapFragment().apply { arguments = Bundle().apply { putInt(HitchMapFragment.STYLE_KEY, HitchMapFragment.STYLE_2) } }
        // commitNow attaches the fragment synchronously, so requireView works once the looper has
        // been idled.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val anchor = fragment.requireView().findViewById<android.view.ViewGroup>(R.id.flAnchor).getChildAt(0)
        assert(anchor is VehicleAnchorOld)
        val address = anchor.findViewById<TextView>(R.id.tvAddress)
        // No address has been resolved yet, so the anchor still shows its locating text.
        assertEquals("定位中", address.text.toString())

        // a chosen poi is published as the selection; hiding the centre marker then asks for a spot there
        val poi = VehiclePoi(lat = 30.1, lon = 120.2, shortAddr = "西湖文化广场", recommend = true)
        fragment.moveToPoi(poi)
        // assertSame: the very object passed to moveToPoi is published, not an equal copy.
        assertSame(poi, fragment.getSelectedPoi()!!.value)
        assertEquals(IVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOADING, fragment.getRecommendSpotStatus()!!.value)
    }
}
