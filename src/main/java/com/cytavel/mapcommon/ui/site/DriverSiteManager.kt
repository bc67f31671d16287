/*
 * Adds driver-side drawing and padding rules on top of BaseSiteManager. drawSiteRoute runs the
 * base drawing first. When exactly three paths are supplied, it draws each one as a styled
 * polyline and records it in overlays. It then places a head-image site at `on` if headUri is
 * non-empty. applyPadding and applyReversePadding pick horizontal padding by comparing longitudes,
 * then move headSite to `on` or `off`, so the head site only follows once drawSiteRoute has
 * created it.
 */
package com.cytavel.mapcommon.ui.site

import com.cytavel.mapcommon.ui.route.RouteFactoryGD
import com.cytavel.vehiclemap.base.IVehicleMapDelegate
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.site.BaseSiteManager
import com.cytavel.vehiclemap.component.site.VehicleSite
import com.cytavel.vehiclemap.util.dpToPx

class DriverSiteManager(
    mapDelegate: IVehicleMapDelegate,
    routePathList: List<List<VehicleLatLng>>,
    location: VehicleSite,
    on: VehicleSite,
    off: VehicleSite,
    end: VehicleSite,
    headUri: String? = null
) : BaseSiteManager(mapDelegate, routePathList, location, on, off, end, headUri) {

    override suspend fun drawSiteRoute() {
        super.drawSiteRoute()
        // Any other path count draws no extra polylines; paths are drawn from index 2 down to
        // index 0, each with its own style.
        if (3 == routePathList.size) {
            mapDelegate.route.drawPolylineRoute(routePathList[2], RouteFactoryGD.createRouteOptions(RouteFactoryGD.STYLE_SIX))
                .apply {
                    overlays.add(this)
                }
            mapDelegate.route.drawPolylineRoute(routePathList[1], RouteFactoryGD.createRouteOptions(RouteFactoryGD.STYLE_FIVE))
                .apply {
                    overlays.add(this)
                }
            mapDelegate.route.drawPolylineRoute(routePathList[0], RouteFactoryGD.createRouteOptions(RouteFactoryGD.STYLE_FOUR))
                .apply {
                    overlays.add(this)
                }
        }

        // A null or empty headUri leaves headSite unset, so the padding calls then move no head
        // site.
        headUri?.apply {
            if (this.length > 0) {
                // 头像站点放在上车点
                DriverHeadVehicleSite(on.position, mapDelegate, this).apply {
                    draw(false)
                    this@DriverSiteManager.headSite = this
                }
            }
        }
    }

    override fun applyPadding(padding: IVehicleMap.Padding?) {
        padding?.let {
            // Only longitude is compared, and top and bottom come from the caller. Example:
            // location.lon 113.9 and on.lon 114.0 give left 20 dp and right 100 dp; equal
            // longitudes take the else branch.
            val newPadding = if (location.position.lon < on.position.lon) {
                // location在on左侧
                IVehicleMap.Padding(dpToPx(20), padding.top, dpToPx(100), padding.bottom)
            } else {
                // location在on右侧
                IVehicleMap.Padding(dpToPx(60), padding.top, dpToPx(120), padding.bottom)
            }
            super.applyPadding(newPadding)
        }

        // This runs even when padding is null.
        headSite?.updatePosition(VehicleLatLng.fromPoi(on.position))
    }

    override fun applyReversePadding(padding: IVehicleMap.Padding?) {
        padding?.let {
            // This mirrors applyPadding: when off is left of end, the wider 60/120 dp pair is used
            // instead.
            val newPadding = if (off.position.lon < end.position.lon) {
                // off在end左侧
                IVehicleMap.Padding(dpToPx(60), padding.top, dpToPx(120), padding.bottom)
            } else {
                // off在end右侧
                IVehicleMap.Padding(dpToPx(20), padding.top, dpToPx(100), padding.bottom)
            }

            super.applyReversePadding(newPadding)
        }

        headSite?.updatePosition(VehicleLatLng.fromPoi(off.position))
    }

}
