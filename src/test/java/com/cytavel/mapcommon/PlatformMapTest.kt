package com.cytavel.mapcommon

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.cytavel.mapcommon.map.PlatformMapFragment
import com.cytavel.recommend.recommend.HLIVehicleGeocode.RecommendSpotStatus
import com.cytavel.vehiclemap.component.anchor.VehicleAnchor
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PlatformMapTest {
    @Test
    fun hostedMapForwardsRecommendStatusesAndTimeoutBecomesSuccess() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = PlatformMapFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertNotNull(fragment.getMapFragment())
        assertTrue(fragment.anchor is VehicleAnchor)

        val seen = ArrayList<RecommendSpotStatus?>()
        fragment.setObserverPair(Pair(Observer { s -> seen.add(s) }, Observer { _ -> }))
        fragment.initialized(VehicleLatLng(31.2, 121.5))
        ShadowLooper.idleMainLooper()
        val status = fragment.getLiveDataPair()!!.first
        status.value = RecommendSpotStatus.STATUS_RECOMMEND_LOAD_TIMEOUT
        status.value = RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL
        // without location permission the geocoder first reports that
        assertEquals(listOf(RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL_NO_PERMISSION, RecommendSpotStatus.STATUS_RECOMMEND_LOAD_TIMEOUT, RecommendSpotStatus.STATUS_RECOMMEND_REQUEST_FAIL,
            RecommendSpotStatus.STATUS_RECOMMEND_GET_SUCCESS), seen)
    }
}
