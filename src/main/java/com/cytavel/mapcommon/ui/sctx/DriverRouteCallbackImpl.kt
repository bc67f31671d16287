/*
 * Receives route events from the AMap driver route manager and passes them into the owning
 * fragment. Arrivals, errors and route status become LiveData posts. Arriving near a waypoint also
 * triggers a spoken prompt. A successful route calculation publishes the path and schedules a
 * delayed camera fit. The class reads and writes the fragment's state directly, including its last
 * location, navigation instance, zoom manager and the job handle it replaces on each new route.
 */
package com.cytavel.mapcommon.ui.sctx

import android.location.Location
import android.os.SystemClock
import androidx.lifecycle.lifecycleScope
import com.amap.sctx.DriverRouteManager
import com.amap.sctx.NaviPathInfo
import com.amap.sctx.OnceOverSpeedInfo
import com.amap.sctx.WayPointInfo
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleRouteStatusModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class DriverRouteCallbackImpl(private val fragment: HLVehicleDriverSCTXMapFragmentGD) :
    DriverRouteManager.DriverRouteCallback {

    override fun onArriveDestination() {
        // Posts the current monotonic clock time, so each arrival gives observers of this signal a
        // fresh value.
        fragment.paxLiveData.postValue(SystemClock.elapsedRealtime())
        fragment.naviUbtUtil?.ubtNaviArrived()
    }

    override fun onArrivePickUpPosition() {
        fragment.paxLiveData.postValue(SystemClock.elapsedRealtime())
    }

    override fun onArriveWayPoint(wayPointInfo: WayPointInfo?) {
        val location = wayPointInfo?.position ?: return
        val lastLocation = fragment.lastLocation ?: return
        // distanceBetween writes the distance in metres between the waypoint and the last known
        // location into index 0.
        val distances = floatArrayOf(300f)
        Location.distanceBetween(
            location.latitude,
            location.longitude,
            lastLocation.coord.latitude,
            lastLocation.coord.longitude,
            distances
        )
        // Arrival is only announced and posted within 200 metres: 150 m passes, while 250 m is
        // ignored.
        if (distances[0] < 200) {
            fragment.findWaypoint(location.latitude, location.longitude)?.run {
                val text = StringBuffer().apply {
                    append("到达乘客")
                    // Type 0 reads as the pickup point and any other type as the drop-off point,
                    // with the POI name appended when present; type 0 with name A gives 到达乘客上车点A.
                    append(
                        if (type == 0)
                            "上车点"
                        else
                            "下车点"
                    )
                    poiName?.let {
                        append(it)
                    }

                }.toString()
                fragment.speakTts(text)
            }
            fragment.paxLiveData.postValue(SystemClock.elapsedRealtime())
        }


    }

    override fun onCalculateRouteFailure() {

    }

    override fun onCalculateRouteSuccess(routeIds: IntArray?) {
        this.fragment.aMapNavi?.naviPath?.let {
            fragment.naviPathLiveData.postValue(it)
        }
        // Cancelling the previous job means a burst of successful calculations ends in a single
        // zoom using the latest path.
        fragment.job?.cancel()
        // The block runs only while the fragment is resumed. The isActive check after the 500 ms
        // delay makes a cancelled job skip the zoom.
        fragment.job = fragment.lifecycleScope.launchWhenResumed {
            delay(500)
            if (this.isActive) {
                this@DriverRouteCallbackImpl.fragment.aMapNavi?.naviPath?.let {
                    this@DriverRouteCallbackImpl.fragment.zoomToSpanManager?.setNaviPath(it)
                }
                this@DriverRouteCallbackImpl.fragment.zoomToSpanManager?.zoomToSpan(true)
            }
        }

    }

    override fun onError(code: Int, desc: String?) {
        fragment.statusLiveData.postValue(Pair(code, desc))
    }

    fun onOverSpeed(overSpeedInfo: OnceOverSpeedInfo?) {
    }

    override fun onRouteStatusChange(
        curRoad: Float,
        curRouteRemainTime: Long,
        allRouteRemainDis: Float,
        allRouteRemainTime: Long
    ) {
        fragment.orderLiveData.postValue(
            HLVehicleRouteStatusModel(
                curRoad, curRouteRemainTime, allRouteRemainDis, allRouteRemainTime
            )
        )
    }

    override fun onSelectRoute(list: MutableList<NaviPathInfo>?): Boolean {
        // Returns false for any list offered, including null.
        return false
    }

}
