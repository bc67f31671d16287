/*
 * Keeps the AMap camera framing the driver's car and its current target, and re-fits the view on a
 * repeating timer while auto mode is on. Construction registers a map touch listener and a
 * lifecycle observer. Every zoomToSpan run that passes the mode check reposts itself on the
 * main-thread handler five seconds later. Touching the map cancels the pending run, and lifting
 * the finger reschedules it after ten seconds; pausing cancels it and resuming reschedules it.
 * Callers supply the waypoint, navigation path and passenger order statuses and positions that
 * zoomToSpan reads, and ON_DESTROY unregisters everything.
 */
package com.cytavel.mapcommon.util

import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.navi.model.AMapNaviPath
import com.amap.api.navi.model.NaviLatLng
import com.amap.sctx.DriverRouteManager
import com.cytavel.vehiclemap.component.map.IVehicleMap
import java.util.HashMap
import kotlin.math.abs

/**
 *  车辆地图 zoomToSpan 视野调整管理
 */
class VehicleZoomToSpanManagerGD(
        val lifecycleOwner: LifecycleOwner,
        private val driverRouteManager: DriverRouteManager,
        val aMap: AMap,
        val padding: IVehicleMap.Padding,
        val orderType: Int = 1
) {
    /**
     * The delays are in milliseconds: 5000 between automatic re-fits and 10000 after the user
     * lifts a finger.
     */
    companion object {
        const val SHORT_DELAY_MS = 5 * 1000L
        const val LONG_DELAY_MS = 10 * 1000L
    }

    /**
     * The handler is bound to the main looper, so posted runs and the map calls they make happen
     * on the main thread.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * The same runnable instance is posted every time, which is what lets removeCallbacks cancel
     * any pending run.
     */
    private val zoomRunnable by lazy {
        Runnable {
            // launchWhenResumed suspends until the owner is RESUMED, so the camera is not moved
            // while the owner is not resumed.
            lifecycleOwner.lifecycleScope.launchWhenResumed {
                zoomToSpan()
            }
        }
    }
    private val lifecycleObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_DESTROY -> {
                    onDestroy()
                }
                Lifecycle.Event.ON_PAUSE -> {
                    handler.removeCallbacks(zoomRunnable)
                }
                Lifecycle.Event.ON_RESUME -> {
                    // Resuming restarts the loop only in auto mode; state 0 leaves it stopped.
                    if (zoomState == 1) {
                        postShortDelayZoom()
                    }
                }
                else -> Unit
            }
        }
    }

    private val touchListener by lazy {
        AMap.OnMapTouchListener {
            // Actions other than down and up, such as moves, are ignored. Cancelling on down keeps
            // the camera from moving mid-gesture.
            when (it.action) {
                MotionEvent.ACTION_DOWN -> {
                    handler.removeCallbacks(zoomRunnable)
                }
                MotionEvent.ACTION_UP -> {
                    if (zoomState == 1) {
                        postLongDelayZoom()
                    }
                }
            }
        }
    }


    // 0: 自由缩放，1: 自动调整视野
    private var zoomState = 1
    /**
     * Both maps are keyed by order ID. A position is used only when the same order's status is 40
     * and orderType is 0.
     */
    private var paxOrderPositions = HashMap<String, LatLng>()
    private var paxOrderStatusMap = HashMap<String, Int>()
    /**
     * Only setWaypoint writes this, so once set it stays non-null and overrides the route
     * manager's waypoints.
     */
    private var waypoint: LatLng? = null
    private var naviPath: AMapNaviPath? = null

    /**
     * Registration happens on construction, so each instance listens until onDestroy runs.
     */
    init {
        aMap.addOnMapTouchListener(touchListener)
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
    }


    private fun postLongDelayZoom() {
        // Cancelling before posting keeps at most one run pending.
        handler.removeCallbacks(zoomRunnable)
        handler.postDelayed(zoomRunnable, LONG_DELAY_MS)
    }

    private fun postShortDelayZoom() {

        handler.removeCallbacks(zoomRunnable)
        handler.postDelayed(zoomRunnable, SHORT_DELAY_MS)
    }

    fun setZoomState(state: Int) {
        // Setting the same state does nothing. Switching to 0 cancels the pending run; switching
        // to 1 re-fits at once, which also restarts the five-second loop.
        if (this.zoomState != state) {
            this.zoomState = state
            when (zoomState) {
                0 -> {
                    handler.removeCallbacks(zoomRunnable)
                }
                1 -> {
                    zoomToSpan(true)
                }
            }
        }
    }

    /**
     * @param waypoint 单独出现在司机导航剩余途经点为null情况
     */
    fun setWaypoint(waypoint: LatLng) {
        this.waypoint = waypoint
    }

    fun setNaviPath(naviPath: AMapNaviPath) {
        this.naviPath = naviPath
    }

    fun updatePaxOrderStatus(orderId: String, status: Int) {
        paxOrderStatusMap[orderId] = status
        // Status 40 forces an immediate re-fit; other statuses are only stored.
        if (status == 40) {
            zoomToSpan(true)
        }
    }

    fun updatePaxOrderPosition(orderId: String, position: LatLng?) {
        if (position != null) {
            paxOrderPositions[orderId] = position
        } else {
            // A null position clears the stored positions of every order, not just this one.
            paxOrderPositions.clear()
        }
    }

    fun zoomToSpan(isZoomIn: Boolean=false) {
        // In free mode this returns before reposting, which is what stops the loop.
        if (zoomState == 0) {
            return
        }
        val carPosition = driverRouteManager.carMarker?.position//获取司机位置
        // The target is chosen in priority order: the explicit waypoint, then the first remaining
        // waypoint, then the end marker.
        val to = waypoint ?: driverRouteManager.remainingWayPoint?.takeIf { it.isNotEmpty() }?.let {
            //未到达途经点，需要显示该途经点
            it[0]
        } ?: driverRouteManager.endPointMarker?.position//都已经过时，只显示终点

        // When orderType is 0, the view frames the car and the start marker instead of the target.
        val endPosition = if (orderType == 0) {
            driverRouteManager.startPointMarker?.position
        } else {
            to
        }
        // If either point is missing, the camera stays put, but the run is still reposted below.
        if (carPosition != null && endPosition != null) {
            // The first value of the result is the fitting zoom level and the second is its
            // center; both are compared with the current camera.
            val zoom2Span = aMap.calculateZoomToSpanLevel(padding.left, padding.right, padding.top, padding.bottom, carPosition, endPosition)

            //距离变化超过20m或者zoom变化不小于0.5时重新调整视野
            val distanceRequiringZoomingLockMap = AMapUtils.calculateLineDistance(zoom2Span.second, aMap.cameraPosition.target) > 20
                    || abs(zoom2Span.first - aMap.cameraPosition.zoom) >= 0.5F
            if (isZoomIn || distanceRequiringZoomingLockMap) {
                aMap.stopAnimation()
                // Zoom is capped at 18 while fitting so short spans do not zoom in too far. Both
                // callbacks restore 21 whether the animation finishes or is cancelled.
                aMap.maxZoomLevel = 18.0F
                //起始点最近点
                var minStartIndex = Float.MAX_VALUE
                //最后点最近点
                var minEndIndex = Float.MAX_VALUE
                var fromIndex = 0
                var toIndex = 0
                naviPath?.coordList?.let {
                    // Only even indices are sampled, and each finds the path point nearest the car
                    // and nearest the end. The strict < keeps the earlier index on ties.
                    it.forEachIndexed { index, naviLatLng ->
                        if (index % 2 == 0) {
                            val latLng = LatLng(naviLatLng.latitude, naviLatLng.longitude)
                            val distanceStart = AMapUtils.calculateLineDistance(latLng, carPosition)
                            if (distanceStart < minStartIndex) {
                                minStartIndex = distanceStart
                                fromIndex = index
                            }

                            val distanceEnd = AMapUtils.calculateLineDistance(latLng, endPosition)
                            if (distanceEnd < minEndIndex) {
                                minEndIndex = distanceEnd
                                toIndex = index
                            }
                        }
                    }
                }
                // With no path, or when both points map to the same index, no path points are
                // added. The bounds then hold only the car, the end and any passengers.
                var indexResult: List<NaviLatLng>? = null
                if (fromIndex != toIndex) {
                    // min and max handle either order, and the subList end is exclusive. For
                    // example, indices 4 and 10 include points 4 through 9.
                    indexResult = naviPath!!.coordList!!.subList(minOf(fromIndex, toIndex).coerceAtLeast(0), maxOf(fromIndex, toIndex).coerceAtMost(naviPath!!.coordList!!.size))
                }
                val latLngBuilder = LatLngBounds.builder()
                indexResult?.forEach {
                    latLngBuilder.include(LatLng(it.latitude, it.longitude))
                }
                latLngBuilder.include(carPosition)
                if (orderType == 0) {
                    // Adds the known positions of orders with status 40; orders without a position
                    // are skipped.
                    for (mutableEntry in paxOrderStatusMap) {
                        if (mutableEntry.value == 40) {
                            paxOrderPositions[mutableEntry.key]?.let {
                                latLngBuilder.include(it)
                            } ?: continue
                        }
                    }
                }
                latLngBuilder.include(endPosition)
                aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(latLngBuilder.build(), padding.left, padding.right, padding.top, padding.bottom), object : AMap.CancelableCallback {
                    override fun onCancel() {
                        aMap.maxZoomLevel = 21.0F
                    }

                    override fun onFinish() {
                        aMap.maxZoomLevel = 21.0F
                    }

                })
            }
        }
        // The next run is scheduled whether or not the camera moved.
        postShortDelayZoom()
    }


    /**
     * Runs on ON_DESTROY, or can be called directly to stop listening early.
     */
    fun onDestroy() {
        lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
        handler.removeCallbacks(zoomRunnable)
        aMap.removeOnMapTouchListener(touchListener)
    }
}
