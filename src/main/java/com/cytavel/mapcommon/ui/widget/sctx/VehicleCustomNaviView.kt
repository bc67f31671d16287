package com.cytavel.mapcommon.ui.widget.sctx

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.amap.api.navi.model.AMapLaneInfo
import com.amap.api.navi.model.AMapNaviCross
import com.amap.api.navi.model.AMapNaviPath
import com.amap.api.navi.model.NaviInfo
import com.amap.sctx.WayPointInfo
import com.cytavel.majia.R
import com.cytavel.vehiclemap.component.navi.VehicleNaviCustomView

/**
 * The driver map's own navigation panel (next turn, remaining distance and time, speed, lanes, crossings): the
 * vehicle map's panel, told when the first stop has been reached so that its turn icon no longer shows that stop.
 */
class VehicleCustomNaviView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private val panel = LayoutInflater.from(context).inflate(R.layout.hl_sctx_custom_navi_panel, this, false)
        .also { addView(it) } as VehicleNaviCustomView
    private var arrivedWaypoint = false

    fun setIsArrivedWaypoint(arrived: Boolean) {
        arrivedWaypoint = arrived
    }

    fun refreshWaypointInfo(wayPoints: List<WayPointInfo>?) =
        panel.refreshWaypointInfo(if (arrivedWaypoint) wayPoints?.drop(1) else wayPoints)

    fun refreshNaviInfo(naviInfo: NaviInfo, naviPath: AMapNaviPath?) {
        if (naviPath != null) panel.refreshNaviInfo(naviInfo, naviPath)
    }

    fun refreshSpeed(speed: Float) = panel.refreshSpeed(speed)
    fun exceedTheSpeedLimit(speedLimit: Int) = panel.exceedTheSpeedLimit(speedLimit)
    fun showCross(cross: AMapNaviCross) = panel.showCross(cross)
    fun hideCross() = panel.hideCross()
    fun hideModeCross() = panel.hideModeCross()
    fun showLaneInfo(laneInfo: AMapLaneInfo) = panel.showLaneInfo(laneInfo)
    fun hideLaneInfo() = panel.hideLaneInfo()
}
