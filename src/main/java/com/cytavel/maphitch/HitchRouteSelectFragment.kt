/*
 * Shows a trip's start and end pins and one or more driving routes on this fragment's map, and
 * fits the camera to the start and end points. drawStartAndEndMarker stores the two POIs and the
 * padding. It then launches a lifecycle job that replaces the pins and calls zoomIntoRoute.
 * drawMultiRoute keeps its own job, draws each DrivePath as an overlay, and removes the previous
 * call's overlays only at the end. startPoi, endPoi and padding are shared state: zoomIntoRoute
 * reads them, so the camera does not move until both POIs have been stored.
 */
package com.cytavel.maphitch

import android.content.res.Resources

import androidx.lifecycle.lifecycleScope

import com.amap.api.services.route.DrivePath
import com.cytavel.mapcommon.base.VehicleMapFragment
import com.cytavel.mapcommon.ui.marker.MarkerFactoryGD
import com.cytavel.mapcommon.ui.route.RouteFactoryGD
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.marker.IVehicleMarker
import com.cytavel.vehiclemap.component.poi.VehiclePoi
import com.cytavel.vehiclemap.component.route.IVehicleOverlay

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class HitchRouteSelectFragment : VehicleMapFragment(),IHitchRoute {

    private var startPoi: VehiclePoi? = null
    private var endPoi: VehiclePoi? = null

    override fun getBottomOffset(): Float = 0f

    /**
     * Padding from the latest drawStartAndEndMarker call that had both POIs. zoomIntoRoute passes
     * it to zoomIntoArea, and it may be null.
     */
    private var padding: IVehicleMap.Padding? = null

    /**
     * Set by the start/end pin job, and null when the factory returns no marker.
     */
    private var startMarker: IVehicleMarker? = null
    private var endMarker: IVehicleMarker? = null
    private var wayPointMarker: IVehicleMarker? = null
    private var carMarker: IVehicleMarker? = null

    /**
     * 绘制起终点标识job
     */
    private var startEndJob: Job? = null

    /**
     * 多路线绘制job
     */
    private var multiRouteJob: Job? = null

    private val density = Resources.getSystem().displayMetrics.density

    /**
     * Overlays drawn by the latest drawMultiRoute run. Each run replaces this list, and
     * clearRouteOverlays empties it.
     */
    private var routeOverlays = mutableListOf<IVehicleOverlay>()

    override fun onBindMap() {

    }

    override fun setMarkerClickListener(callback: (IVehicleMarker) -> Unit) {

    }

    override fun setMarkerDragListener(callback: (IVehicleMarker) -> Unit) {

    }

    override fun getEndMarker(): IVehicleMarker? =
        endMarker

    fun drawStartAndEndMarker(startPoi: VehiclePoi?, endPoi: VehiclePoi?,
        padding: IVehicleMap.Padding?) {
        // If startPoi is null, nothing changes. If only endPoi is null, the new start is already
        // stored but no pins are drawn and the padding is not updated.
        this.startPoi = startPoi ?: return
        this.endPoi = endPoi ?: return
        this.padding = padding
        // Cancelling the earlier job stops a call that is still waiting for RESUMED from running
        // after this newer one.
        startEndJob?.cancel()
        // launchWhenResumed holds the block until the lifecycle is at least RESUMED, so pins are
        // only placed while the fragment is resumed.
        startEndJob = lifecycleScope.launchWhenResumed(
            startAndEndMarkerBlock(startPoi, endPoi, this, padding)
        )
    }

    /**
     * Puts the start and end pins on the two POIs (replacing earlier ones) and fits the camera
     * to both.
     */
    private fun startAndEndMarkerBlock(
        startPoi: VehiclePoi,
        endPoi: VehiclePoi,
        fragment: HitchRouteSelectFragment,
        padding: IVehicleMap.Padding?
    ): suspend CoroutineScope.() -> Unit = {
        fragment.removeStartAndEndMarkers()
        val factory = fragment.mapDelegate.markerFactory
        fragment.startMarker = factory.createMarker(MarkerFactoryGD.START_MARKER, startPoi)
            ?.also { it.position = VehicleLatLng.fromPoi(startPoi) }
        fragment.endMarker = factory.createMarker(MarkerFactoryGD.END_MARKER, endPoi)
            ?.also { it.position = VehicleLatLng.fromPoi(endPoi) }
        fragment.padding = padding
        fragment.zoomIntoRoute()
    }

    /**
     * Removes the waypoint and car markers but keeps the references.
     */
    override fun removeExtraMarkers() {
        wayPointMarker?.remove()
        carMarker?.remove()
    }

    override fun getCarMarker(): IVehicleMarker? =
        carMarker

    override fun drawRoute(startPoi: VehiclePoi?, endPoi: VehiclePoi?,
        padding: IVehicleMap.Padding?, hideLongRoute: Boolean) {
    }

    /**
     * 绘制多路线
     */
    fun drawMultiRoute(wayPointsList: List<Pair<DrivePath, Boolean>>? = null) {
        // Cancelling an earlier run that is still waiting for RESUMED means only the newest route
        // list gets drawn.
        multiRouteJob?.cancel()
        multiRouteJob = lifecycleScope.launchWhenResumed {
            // The old overlays are set aside and removed only after the new ones are drawn, so the
            // map never shows an empty gap between the two sets. A null list just removes the old
            // ones.
            val removeJobOverlays = mutableListOf<IVehicleOverlay>()
            removeJobOverlays.addAll(routeOverlays)
            routeOverlays.clear()
            // sortedBy on the Boolean puts false before true, so flagged paths are drawn last. For
            // example, [(A, true), (B, false)] draws B and then A.
            wayPointsList?.sortedBy { it.second }?.forEach {
                val route = mapDelegate.route
                route.enableTMC(true)
                val routeOverlay = route.drawDriveRoute(
                    it.first,
                    RouteFactoryGD.createRouteOptions(
                        if (it.second) {
                            RouteFactoryGD.STYLE_TWELVE
                        } else {
                            RouteFactoryGD.STYLE_THIRTEEN
                        }
                    )
                )
                routeOverlays.add(routeOverlay)
            }
            removeJobOverlays.forEach { it.remove() }
            removeJobOverlays.clear()
        }
    }

    /**
     * The fields are not set to null, so getEndMarker still returns the old end marker after this
     * call.
     */
    override fun removeStartAndEndMarkers() {
        startMarker?.remove()
        endMarker?.remove()
    }

    /**
     * Also empties the list, so the next drawMultiRoute run has no old overlays left to remove.
     */
    override fun clearRouteOverlays() {
        routeOverlays.forEach { it.remove() }
        routeOverlays.clear()
    }

    override fun zoomIntoRoute() {
        // Returns without moving the camera if either stored POI converts to null. It uses the
        // padding stored by drawStartAndEndMarker.
        val start = VehicleLatLng.fromPoi(startPoi) ?: return
        val end = VehicleLatLng.fromPoi(endPoi) ?: return
        mapDelegate.vehicleMap.zoomIntoArea(this.padding, start, end)
    }



}
