package com.cytavel.mapcommon.common

import com.cytavel.majia.R
import com.cytavel.mapcommon.common.model.HLTrackInfo

/**
 * The demo screen's track button: shows the recorded track its intent names (extras "trackId",
 * "bizType", "appKey", "secretKey") in the route demo's start and end icons.
 */
internal suspend fun runTrackDemo(activity: TestCommonMapActivity) {
    val extras = activity.intent
    val info = HLTrackInfo().apply {
        trackId = extras.getStringExtra("trackId").orEmpty()
        bizType = extras.getStringExtra("bizType").orEmpty()
        appKey = extras.getStringExtra("appKey").orEmpty()
        secretKey = extras.getStringExtra("secretKey").orEmpty()
        routePointConfig.apply {
            startImageResId = R.drawable.hl_vehicle_map_waypoint_start
            endImageResId = R.drawable.hl_vehicle_map_waypoint_end
        }
    }
    activity.mMapFragment.showTrackAndPoint(info)
}
