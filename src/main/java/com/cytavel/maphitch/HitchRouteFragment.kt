/*
 * Shows a two-point driving route with a plain marker and an info marker at each end. drawRoute
 * stores the endpoints, then, in a coroutine that waits for the resumed state, replaces the
 * markers. It widens the caller's padding by the marker sizes, zooms to fit both points and
 * redraws the route overlay. zoomIntoRoute reuses the stored endpoints and widened padding. A
 * boolean fragment argument chooses both the map delegate and marker factory and the route style.
 */
package com.cytavel.maphitch

import android.content.res.Resources
import androidx.lifecycle.lifecycleScope
import com.cytavel.mapcommon.base.VehicleMapDelegateGDVariant
import com.cytavel.mapcommon.base.VehicleMapFragment
import com.cytavel.mapcommon.ui.marker.MarkerFactoryGDOld
import com.cytavel.mapcommon.ui.route.RouteFactoryGD
import com.cytavel.mapcommon.util.onClick
import com.cytavel.vehiclemap.base.IVehicleMapDelegate
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.map.VehicleMapGD
import com.cytavel.vehiclemap.component.marker.IVehicleMarker
import com.cytavel.vehiclemap.component.poi.VehiclePoi
import com.cytavel.vehiclemap.component.route.IVehicleOverlay
import com.cytavel.vehiclemap.component.route.VehicleDriveOverlayGD
import kotlinx.coroutines.Job

class HitchRouteFragment : VehicleMapFragment(),IHitchRoute{

    private var start: VehiclePoi? = null
    private var end: VehiclePoi? = null

    private var padding: IVehicleMap.Padding? = null

    private var startMarker: IVehicleMarker? = null
    private var startInfoMarker: IVehicleMarker? = null
    private var endMarker: IVehicleMarker? = null
    private var endInfoMarker: IVehicleMarker? = null

    private var routeOverlay: IVehicleOverlay? = null

    private var startCallback: ((IVehicleMarker) -> Unit)? = null
    private var endCallback: ((IVehicleMarker) -> Unit)? = null

    private var drawJob: Job? = null

    /**
     * Taken from the system resources, so it can be read at construction before the fragment is
     * attached; it turns the 10-unit gap above the start markers into pixels.
     */
    private val density = Resources.getSystem().displayMetrics.density

    companion object {
        internal const val NEW_STYLE_KEY = "use_new_style"
    }

    /**
     * Read once, on first access; a missing arguments bundle or key counts as false, and later
     * changes to the arguments are not seen.
     */
    private val useNewStyleLazy = lazy {
        arguments?.getBoolean(NEW_STYLE_KEY, false) ?: false
    }

    private val useNewStyle: Boolean
        get() = useNewStyleLazy.value

    override fun drawRoute(
        start: VehiclePoi?,
        end: VehiclePoi?,
        padding: IVehicleMap.Padding?,
        showCity: Boolean
    ) {
        // A null start returns before anything is stored; a null end returns after start is
        // stored, so the earlier end and padding stay in place.
        start ?: return
        this.start = start

        end ?: return
        this.end = end

        this.padding = padding

        // Cancelling the previous job means only the latest call draws, even when several calls
        // arrive while the fragment is not resumed.
        drawJob?.cancel()
        drawJob = lifecycleScope.launchWhenResumed {

            // If either poi gives no coordinate, the old markers and route stay untouched.
            val startLatLng = VehicleLatLng.fromPoi(start) ?: return@launchWhenResumed
            val endLatLng = VehicleLatLng.fromPoi(end) ?: return@launchWhenResumed

            // Old markers are removed before their fields are overwritten; otherwise they would
            // stay on the map with no reference left to remove them.
            removeStartAndEndMarkers()
            removeExtraMarkers()

            startMarker = mapDelegate.markerFactory.createMarker(2)
                .setPosition(startLatLng.toLatLng())

            startInfoMarker = mapDelegate.markerFactory.createMarker(
                6,
                start, showCity
            ).setPosition(startLatLng.toLatLng())

            startInfoMarker?.onClick(vehicleMap) {
                startCallback?.invoke(it)
                if (useNewStyle) {
                    // The marker carries its start poi (the factory's "arg1" extra).
                    HitchMapUbt.trackStartInfoClick(start)
                }
            }

            endMarker = mapDelegate.markerFactory.createMarker(3)
                .setPosition(endLatLng.toLatLng())

            endInfoMarker = mapDelegate.markerFactory.createMarker(
                8,
                end, showCity
            ).setPosition(endLatLng.toLatLng())

            endInfoMarker?.onClick(vehicleMap) {
                endCallback?.invoke(it)
                if (useNewStyle) {
                    HitchMapUbt.trackEndInfoClick()
                }
            }

            // start info marker and start marker space
            val topExtra = (startInfoMarker?.height ?: 0) + (startMarker?.height ?: 0) + 10 * density
            val bottomExtra = endMarker?.height ?: 0

            val leftExtra: Int
            val rightExtra: Int
            // Equal longitudes take the else branch.
            if (startLatLng.lng > endLatLng.lng) {
                // start lies east of end: half of the end info marker on the left,
                // half of the start info marker on the right
                leftExtra = (endInfoMarker?.width ?: 0) / 2
                rightExtra = (startInfoMarker?.width ?: 0) / 2
            } else {
                // start lies west of end: half of the start info marker on the left,
                // half of the end info marker on the right
                leftExtra = (startInfoMarker?.width ?: 0) / 2
                rightExtra = (endInfoMarker?.width ?: 0) / 2
            }

            // Example: caller top 100, start info height 60, start marker height 40 and density 3
            // give top = 100 + 60 + 40 + 30 = 230. A fractional total is truncated by toInt.
            val padding = IVehicleMap.Padding(
                top = (padding?.top ?: 0) + topExtra.toInt(),
                bottom = (padding?.bottom ?: 0) + bottomExtra,
                left = (padding?.left ?: 0) + leftExtra,
                right = (padding?.right ?: 0) + rightExtra
            )

            // Stored so a later zoomIntoRoute uses this widened padding rather than the caller's.
            this@HitchRouteFragment.padding = padding

            mapDelegate.vehicleMap.zoomIntoArea(padding, startLatLng, endLatLng)

            // The previous overlay is removed only after zooming, and the field then takes the new
            // drawing.
            routeOverlay?.remove()

            val overlay = mapDelegate.route
            overlay.enableTMC(false)

            val routeOptions = if (useNewStyle) {
                RouteFactoryGD.createRouteOptions(RouteFactoryGD.STYLE_BASIC)
            } else {
                RouteFactoryGD.createRouteOptions(RouteFactoryGD.STYLE_THREE)
            }

            routeOverlay = overlay.drawDriveRoute(startLatLng, endLatLng, routeOptions)
        }
    }

    /**
     * The new style keeps the default delegate; the old style uses the variant delegate with an
     * old marker factory, which needs its map to be a VehicleMapGD and the fragment to be attached
     * to an activity.
     */
    override fun createMapDelegate(mapType: Int): IVehicleMapDelegate {
        return if (useNewStyle) {
            super.createMapDelegate(mapType)
        } else {
            VehicleMapDelegateGDVariant(
                this, mapView, mapType, mapBusiness = mapBusinessId
            ).also {
                val map = it.vehicleMap as VehicleMapGD
                it.markerFactory = MarkerFactoryGDOld(map, activity!!)
            }
        }
    }

    override fun onBindMap() {
        // ignore
    }

    /**
     * Returns the start info marker.
     */
    override fun getCarMarker(): IVehicleMarker? {
        return startInfoMarker
    }

    /**
     * Markers are only taken off the map; the fields keep their references until drawRoute
     * replaces them.
     */
    override fun removeStartAndEndMarkers() {
        startMarker?.remove()
        startInfoMarker?.remove()
    }

    override fun getEndMarker(): IVehicleMarker? {
        return endInfoMarker
    }

    override fun removeExtraMarkers() {
        endMarker?.remove()
        endInfoMarker?.remove()
    }

    override fun clearRouteOverlays() {
        routeOverlay?.remove()
    }

    /**
     * Does nothing until drawRoute has stored both endpoints.
     */
    override fun zoomIntoRoute() {
        val startLatLng = VehicleLatLng.fromPoi(start) ?: return
        val endLatLng = VehicleLatLng.fromPoi(end) ?: return
        mapDelegate.vehicleMap.zoomIntoArea(padding, startLatLng, endLatLng)
    }

    /**
     * Gives 0 unless the overlay is a VehicleDriveOverlayGD with a drive path.
     */
    override fun getBottomOffset(): Float {
        return (routeOverlay as? VehicleDriveOverlayGD)?.drivePath?.tolls ?: 0f
    }

    /**
     * The stored callback runs when the start info marker is clicked.
     */
    override fun setMarkerClickListener(callback: (vehicleMarker: IVehicleMarker) -> Unit) {
        startCallback = callback
    }

    /**
     * The stored callback runs when the end info marker is clicked.
     */
    override fun setMarkerDragListener(callback: (vehicleMarker: IVehicleMarker) -> Unit) {
        endCallback = callback
    }
}
