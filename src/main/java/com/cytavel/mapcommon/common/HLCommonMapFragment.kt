/*
 * Hosts a map fragment that draws a planned drive route or a queried track, places start and end
 * markers, and fits the camera around them. Each drawing call records the map objects it creates
 * in overlay and marker lists and appends their coordinates to one shared points list. zoom then
 * fits the camera to every point gathered so far, once the fragment is resumed. clearAll removes
 * every recorded overlay and marker and empties the points, so later zooms frame only newly drawn
 * content.
 */
package com.cytavel.mapcommon.common

import android.os.Bundle
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.cytavel.mapcommon.base.VehicleMapFragment
import com.cytavel.mapcommon.common.model.HLRouteInfo
import com.cytavel.mapcommon.common.model.HLTrackInfo
import com.cytavel.mapcommon.ui.route.RouteFactoryGD
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.marker.IVehicleMarker
import com.cytavel.vehiclemap.component.route.IVehicleOverlay
import com.cytavel.vehiclemap.util.MapUtils
import com.cytavel.vehiclemap.util.dpToPx
import com.cytavel.vehiclemap.util.getApplication
import java.util.LinkedList

open class HLCommonMapFragment: VehicleMapFragment() {

    companion object {
        const val startPointType = 0
        const val endPointType = 1

        /**
         * Builds the fragment and, when allowed, attaches it at once. The returned fragment is
         * still usable but detached if the manager is destroyed or containerId is negative.
         */
        fun create(
            @IdRes containerId: Int,
            fragmentManager: FragmentManager,
            padding: IVehicleMap.Padding? = null,
        ): HLCommonMapFragment {
            return HLCommonMapFragment().also {
                if (padding != null) {
                    it.padding = padding
                }
                // commitNowAllowingStateLoss runs the transaction synchronously and does not throw
                // if the host state was already saved.
                if (!fragmentManager.isDestroyed && containerId >= 0) {
                    fragmentManager.beginTransaction().add(containerId, it).commitNowAllowingStateLoss()
                }
            }
        }
    }

    private val trackOverlays: ArrayList<IVehicleOverlay> = ArrayList(3)

    private val routeOverlays: ArrayList<IVehicleOverlay> = ArrayList(3)

    /**
     * Every coordinate drawn since the last clearAll, in insertion order; zoom frames all of them,
     * not only the latest shape.
     */
    private val points: LinkedList<VehicleLatLng> = LinkedList<VehicleLatLng>()

    /**
     * Default padding in pixels, converted from dp. create may replace it, and every zoom call
     * overwrites it with the padding it was given.
     */
    private var padding: IVehicleMap.Padding = IVehicleMap.Padding(90.dpToPx,
        70.dpToPx, 90.dpToPx, 366.dpToPx)

    private val markers: ArrayList<IVehicleMarker> = ArrayList(10)

    /**
     * A zero in either coordinate counts as invalid, so (0.0, 10.0) returns false just like null
     * does.
     */
    private fun isValidLatLng(latLng: VehicleLatLng?): Boolean {
        if (latLng == null) {
            return false
        }
        return latLng.lng != 0.0 && latLng.lat != 0.0
    }

    private fun clearTrackOverlays() {
        trackOverlays.forEach {
            it.remove()
        }
        trackOverlays.clear()
    }

    private fun clearRouteOverlays() {
        routeOverlays.forEach {
            it.remove()
        }
        routeOverlays.clear()
    }

    override fun onBindMap() {

    }

    // 线路
    private val overlayLiveData = MutableLiveData<IVehicleOverlay>()

    /**
     * Exposes only a read-only view; showRoute sets a value on each route it draws successfully.
     */
    fun getOverlayLiveData(): LiveData<IVehicleOverlay> {
        return overlayLiveData
    }

    /**
     * 线路和点
     */
    suspend fun showRouteAndPoint(info: HLRouteInfo) {
        // The Boolean result is ignored, so endpoint markers are still placed when no route could
        // be drawn.
        showRoute(info)

        info.routePlanConfig.startPoint?.let {
            showPoint(
                imageResId = info.routePointConfig.startImageResId,
                position = it,
                pointType = startPointType,
            )
        }
        info.routePlanConfig.endPoint?.let {
            showPoint(
                imageResId = info.routePointConfig.endImageResId,
                position = it,
                pointType = endPointType,
            )
        }
    }

    /**
     * 轨迹和点
     */
    suspend fun showTrackAndPoint(info: HLTrackInfo) {
        showTrack(info)

        info.routePlanConfig.startPoint?.let {
            showPoint(
                imageResId = info.routePointConfig.startImageResId,
                position = it,
                pointType = startPointType,
            )
        }
        info.routePlanConfig.endPoint?.let {
            showPoint(
                imageResId = info.routePointConfig.endImageResId,
                position = it,
                pointType = endPointType,
            )
        }
    }

    /**
     * 点
     */
    fun showPoint(@DrawableRes imageResId: Int = 0, scale: Float = 9f, position: VehicleLatLng, pointType: Int = startPointType) {
        // A non-zero imageResId yields a custom-icon marker; zero falls back to the built-in start
        // or end marker. A zero coordinate adds nothing, but zoom still runs.
        if (imageResId != 0 && position.lat != 0.0 && position.lng != 0.0) {
            // The marker layer takes no scale yet: scale is not applied.
            val marker = mapDelegate.markerFactory.createMarker(46, extData = Bundle().apply { putInt("iconResId", imageResId) })
                .setPosition(position.toLatLng())
            markers.add(marker)
            points.add(position)
        } else if (imageResId == 0 && position.lat != 0.0 && position.lng != 0.0) {
            // Any pointType other than startPointType, not just endPointType, gets the end marker.
            if (pointType == startPointType) {
                addStartMarker(position)
            } else {
                addEndMarker(position)
            }
        }
        zoom(padding)
    }

    /**
     * 添加起点
     */
    fun addStartMarker(position: VehicleLatLng) {
        val marker = mapDelegate.markerFactory.createMarker(2).setPosition(position.toLatLng())
        markers.add(marker)
        points.add(position)
    }

    /**
     * 添加终点
     */
    fun addEndMarker(position: VehicleLatLng) {
        val marker = mapDelegate.markerFactory.createMarker(3).setPosition(position.toLatLng())
        markers.add(marker)
        points.add(position)
    }

    /**
     * 缩放
     */
    open fun zoom(padding: IVehicleMap.Padding) {
        // Stores the padding so the next internal call to zoom(padding) reuses it.
        this.padding = padding
        // The block waits until the fragment is resumed and reads points only then. Each call
        // launches its own coroutine, so several queued calls may each move the camera.
        lifecycleScope.launchWhenResumed {
            if (points.isNotEmpty()) {
                mapDelegate.vehicleMap.zoomIntoArea(padding, *points.toTypedArray())
            }
        }
    }

    /**
     * 轨迹
     */
    suspend fun showTrack(info: HLTrackInfo) {
        val route = mapDelegate.route
        // Fetches the stored track for the given id and credentials; its result is mapped point by
        // point into map coordinates.
        val trackResult = MapUtils.queryTrackById(getApplication(),
            info.bizType,
            trackId = info.trackId,
            appKey = info.appKey,
            secretKey = info.secretKey)
        val track = trackResult.track
        val trackPoints = track.map {
            VehicleLatLng(it.lat, it.lng)
        }

        val mapOptions = RouteFactoryGD.createRouteOptions(RouteFactoryGD.STYLE_FOURTEEN)
        val trackOverlay = route.drawPolylineRouteAsync(trackPoints, mapOptions)
        // A null overlay adds nothing to the lists or points, yet the zoom below still runs with
        // the earlier points.
        trackOverlay?.let { trackOverlays.add(it) }
        trackOverlay?.getPoints(true)?.let { points.addAll(it) }

        zoom(padding)
    }

    /**
     * 线路
     */
    suspend fun showRoute(info: HLRouteInfo): Boolean {
        // Resumes the map view before drawing, so the route is drawn even if the fragment
        // lifecycle has not resumed it yet.
        mapDelegate.vehicleMap.onResume()

        return try {
            var startPoint: VehicleLatLng? = null
            var endPoint: VehicleLatLng? = null
            // The return false inside let leaves showRoute itself, so invalid endpoints end the
            // call before anything is drawn.
            info.routePlanConfig.let { routePlanConfig ->
                if (isValidLatLng(routePlanConfig.startPoint) && isValidLatLng(routePlanConfig.endPoint)) {
                    startPoint = routePlanConfig.startPoint
                    endPoint = routePlanConfig.endPoint
                } else {
                    return false
                }
            }

            val route = mapDelegate.route
            val mapOptions = RouteFactoryGD.createRouteOptions(RouteFactoryGD.STYLE_THREE)
            // A null drive result also returns false, with nothing recorded.
            val routeOverlay = route.drawDriveRoute(startPoint!!, endPoint!!, mapOptions) ?: return false
            routeOverlays.add(routeOverlay)
            routeOverlay.getPoints(true)?.let {
                points.addAll(it)
            }
            // Setting value directly requires LiveData's main thread; from any other thread it
            // throws, and the catch below turns that into false.
            overlayLiveData.value = routeOverlay
            zoom(padding)

            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Removes overlays and markers from the map and empties every list. The last value in
     * overlayLiveData is kept.
     */
    fun clearAll() {
        clearTrackOverlays()
        clearRouteOverlays()
        clearMarkers()
        points.clear()
    }

    fun clearMarkers() {
        markers.forEach {
            it.remove()
        }
        markers.clear()
    }
}
