package com.cytavel.map.navigator.widget.drivewayview

import android.content.Context
import android.util.AttributeSet
import com.cytavel.map.navigator.model.HLLaneInfo
import com.amap.api.navi.model.AMapLaneInfo
import com.amap.api.navi.view.DriveWayView

/** AMap's lane view, fed with the map's own lane model. */
class HLDriveWayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    DriveWayView(context, attrs, defStyle) {

    fun loadDriveWayBitmap(laneInfo: HLLaneInfo?) {
        val lanes = laneInfo?.laneInfo ?: return
        loadDriveWayBitmap(AMapLaneInfo().apply {
            backgroundLane = lanes.backLane
            frontLane = lanes.frontLane
            laneCount = lanes.laneCount
        })
    }
}
