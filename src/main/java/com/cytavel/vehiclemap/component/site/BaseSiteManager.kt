package com.cytavel.vehiclemap.component.site

import com.cytavel.vehiclemap.base.IVehicleMapDelegate
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.route.IVehicleOverlay

/**
 * Draws a station trip: the known sites (location, boarding, drop-off, end) with their bubbles, and
 * the legs between them that a subclass adds to [overlays]; fits the camera on the way to the
 * boarding site ([applyPadding]) or on the way from the drop-off ([applyReversePadding]).
 */
abstract class BaseSiteManager(
    protected val mapDelegate: IVehicleMapDelegate,
    protected val routePathList: List<List<VehicleLatLng>>,
    protected val location: VehicleSite,
    protected val on: VehicleSite,
    protected val off: VehicleSite,
    protected val end: VehicleSite,
    protected val headUri: String? = null
) {
    protected val overlays = mutableListOf<IVehicleOverlay?>()

    protected var headSite: VehicleSite? = null

    /** Clears what an earlier draw left and draws the known sites with bubbles. */
    open suspend fun drawSiteRoute() {
        overlays.forEach { it?.remove() }
        overlays.clear()
        headSite?.remove()
        headSite = null
        listOf(location, on, off, end).forEach {
            it.remove()
            if (it.isKnown) it.draw(true)
        }
    }

    open fun applyPadding(padding: IVehicleMap.Padding?) = zoomTo(padding, location, on)

    open fun applyReversePadding(padding: IVehicleMap.Padding?) = zoomTo(padding, off, end)

    private fun zoomTo(padding: IVehicleMap.Padding?, vararg sites: VehicleSite) {
        val points = sites.filter { it.isKnown }.mapNotNull { VehicleLatLng.fromPoi(it.position) }
        if (points.isNotEmpty()) mapDelegate.vehicleMap.zoomIntoArea(padding, *points.toTypedArray())
    }
}
