/*
 * Hosts PlatformMapFragment in a plain activity and checks that it builds an inner map with a
 * VehicleAnchor. It also checks that statuses set on its recommend-status LiveData reach the
 * observer given through setObserverPair.
 */
package com.cytavel.mapcommon

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.amap.api.location.AMapLocation
import com.cytavel.mapbundle.LocationManager
import com.cytavel.mapcommon.map.PlatformMapFragment
import com.cytavel.recommend.recommend.HLIVehicleGeocode.RecommendSpotStatus
import com.cytavel.vehiclemap.component.anchor.VehicleAnchor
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
        // with a known fix the map moves there and starts its recommendation by itself
        LocationManager.getInstance().onLocationChanged(AMapLocation("gps").apply { latitude = 31.2; longitude = 121.5; errorCode = 0 })
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = PlatformMapFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertNotNull(fragment.getMapFragment())
        assertTrue(fragment.anchor is VehicleAnchor)

        val seen = ArrayList<RecommendSpotStatus?>()
        fragment.setObserverPair(Pair(Observer { s -> seen.add(s) }, Observer { _ -> }))
        // Runs the status updates the fragment posted while starting; seen is cleared right after
        // so only the values below count.
        ShadowLooper.idleMainLooper()
        val status = fragment.getLiveDataPair()!!.first
        seen.clear()
        // Set straight on the LiveData; Robolectric runs the test on the main thread, which
        // setValue needs.
        status.value = RecommendSpotStatus.STATUS_RECOMMEND_LOAD_TIMEOUT
        status.value = RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL
        // Two values set give three reports, in this order: the timeout itself, then REQUEST_FAIL,
        // then GET_SUCCESS.
        assertEquals(listOf(RecommendSpotStatus.STATUS_RECOMMEND_LOAD_TIMEOUT, RecommendSpotStatus.STATUS_RECOMMEND_REQUEST_FAIL,
            RecommendSpotStatus.STATUS_RECOMMEND_GET_SUCCESS), seen)
    }
}
