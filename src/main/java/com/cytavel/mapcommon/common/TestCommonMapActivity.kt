/*
 * Hosts a shared map fragment and wires two tap targets to demos. One demo builds a route
 * description with fixed start and end coordinates and marker images, then hands it to the
 * fragment to draw. The other demo passes the activity to runTrackDemo. The layout must be
 * inflated before the fragment is created and the views are looked up.
 */
package com.cytavel.mapcommon.common

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.cytavel.majia.R
import com.cytavel.mapcommon.common.model.HLRouteInfo
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng

class TestCommonMapActivity : FragmentActivity() {

    lateinit var mMapFragment: HLCommonMapFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_hl_map_activity)

        // Created after setContentView so that the container id already exists in the inflated
        // layout.
        mMapFragment = HLCommonMapFragment.create(
                containerId = R.id.hl_common_map_fragment_container,
                fragmentManager = supportFragmentManager
        )

        val routeView = findViewById<LinearLayout>(R.id.ivRoute)
        routeView.setOnClickListener {
            startRouteDemo(it)
        }

        val trackView = findViewById<LinearLayout>(R.id.ivTrack)
        trackView.setOnClickListener {
            startTrackDemo(it)
        }
    }

    private fun startRouteDemo(view: View) {
        // launchWhenCreated holds the block until the lifecycle is at least CREATED, and it is
        // cancelled when the activity is destroyed.
        lifecycleScope.launchWhenCreated {
            val routeInfo = HLRouteInfo()
            routeInfo.apply {
                routePlanConfig.apply {
                    startPoint = VehicleLatLng(31.1200, 121.3600)
                    endPoint = VehicleLatLng(31.2000, 121.3400)
                }
                routePointConfig.apply {
                    startImageResId = R.drawable.hl_vehicle_map_waypoint_start
                    endImageResId = R.drawable.hl_vehicle_map_waypoint_end
                }
            }
            // mMapFragment is assigned in onCreate before the click listeners are set, so it is
            // always initialised by the time a tap gets here.
            mMapFragment.showRouteAndPoint(routeInfo)
        }
    }

    private fun startTrackDemo(view: View) {
        lifecycleScope.launchWhenCreated {
            // The activity itself is the argument, so the demo runs against this host's lifecycle
            // and context.
            runTrackDemo(this@TestCommonMapActivity)
        }
    }

}
