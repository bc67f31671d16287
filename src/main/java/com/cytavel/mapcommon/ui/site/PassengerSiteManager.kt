/*
 * Draws the passenger-side routes and picks map padding around the sites. drawSiteRoute runs the
 * base drawing, then up to three styled polylines, each added to overlays: a straight segment from
 * location to on, the first route path, and a straight segment from off to end. The straight
 * segments depend on non-zero coordinates, while the route path is always drawn, so routePathList
 * must hold at least one path or indexing throws. Padding keeps the caller's top and bottom and
 * chooses left and right by comparing longitudes.
 */
package com.cytavel.mapcommon.ui.site

import com.cytavel.mapcommon.ui.route.RouteFactoryGD
import com.cytavel.vehiclemap.base.IVehicleMapDelegate
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.site.BaseSiteManager
import com.cytavel.vehiclemap.component.site.VehicleSite
import com.cytavel.vehiclemap.util.dpToPx

class PassengerSiteManager(
    mapDelegate: IVehicleMapDelegate,
    routePathList: List<List<VehicleLatLng>>,
    location: VehicleSite,
    on: VehicleSite,
    off: VehicleSite,
    end: VehicleSite
) : BaseSiteManager(mapDelegate, routePathList, location, on, off, end) {

    override suspend fun drawSiteRoute() {
        super.drawSiteRoute()

        // A zero lon or lat in location skips this segment; the check looks only at location, not
        // at on.
        if (location.position.lon != 0.0 && location.position.lat != 0.0) {
            mapDelegate.route.drawPolylineRoute(
                listOf(
                    VehicleLatLng.fromPoi(location.position)!!,
                    VehicleLatLng.fromPoi(on.position)!!
                ), RouteFactoryGD.createRouteOptions(RouteFactoryGD.STYLE_SEVEN)
            ).apply {
                overlays.add(this)
            }
        }

        mapDelegate.route.drawPolylineRoute(routePathList[0], RouteFactoryGD.createRouteOptions(RouteFactoryGD.STYLE_EIGHT))
            .apply {
                overlays.add(this)
            }

        // Only end's coordinates are checked here; off is converted without a zero test.
        if (end.position.lon != 0.0 && end.position.lat != 0.0) {
            mapDelegate.route.drawPolylineRoute(
                listOf(
                    VehicleLatLng.fromPoi(off.position)!!,
                    VehicleLatLng.fromPoi(end.position)!!
                ), RouteFactoryGD.createRouteOptions(RouteFactoryGD.STYLE_NINE)
            ).apply {
                overlays.add(this)
            }
        }
    }

    override fun applyPadding(padding: IVehicleMap.Padding?) {
        padding?.let {
            // Right stays 100 dp in both cases and only left changes: 20 dp when location.lon is
            // smaller, otherwise 120 dp, so equal longitudes get 120 dp.
            val newPadding = if (location.position.lon < on.position.lon) {
                // location在on左侧
                IVehicleMap.Padding(dpToPx(20), padding.top, dpToPx(100), padding.bottom)
            } else {
                // location在on右侧
                IVehicleMap.Padding(dpToPx(120), padding.top, dpToPx(100), padding.bottom)
            }
            super.applyPadding(newPadding)
        }
    }

    override fun applyReversePadding(padding: IVehicleMap.Padding?) {
        padding?.let {
            // This is the reverse of applyPadding: off left of end gives 120 dp on the left,
            // otherwise 20 dp.
            val newPadding = if (off.position.lon < end.position.lon) {
                // off在end左侧
                IVehicleMap.Padding(dpToPx(120), padding.top, dpToPx(100), padding.bottom)
            } else {
                // off在end右侧
                IVehicleMap.Padding(dpToPx(20), padding.top, dpToPx(100), padding.bottom)
            }

            super.applyReversePadding(newPadding)
        }
    }

}
