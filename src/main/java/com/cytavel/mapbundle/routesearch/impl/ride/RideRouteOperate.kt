/*
 * Draws a riding route on an AMap map from a RideRouteResult and removes it again. showRouteResult
 * builds a RideRouteOverlay from the first path and the two endpoints, applies optional styling
 * and icons, adds it to the map and zooms to fit. clearRoute removes the most recently built
 * overlay.
 */
package com.cytavel.mapbundle.routesearch.impl.ride

import android.content.Context
import com.amap.api.maps.AMap
import com.amap.api.services.route.RideRouteResult
import com.cytavel.mapbundle.overlay.RideRouteOverlay
import com.cytavel.mapbundle.routesearch.entity.RouteSearchPoint
import com.cytavel.mapbundle.routesearch.entity.RouteStyleParams
import com.cytavel.mapbundle.routesearch.inter.IRouteOperate
import com.cytavel.mapbundle.routesearch.utils.toLatLonPoint

class RideRouteOperate(val context: Context,
                       val aMap: AMap,
                       val startPoint: RouteSearchPoint,
                       val endPoint: RouteSearchPoint,
                       var routeStyleParams: RouteStyleParams? = null
) : IRouteOperate<RideRouteResult> {

    private var routeOverlay: RideRouteOverlay? = null

    override fun showRouteResult(result: RideRouteResult) {
        // The result must contain at least one path, because paths[0] throws on an empty list.
        routeOverlay = RideRouteOverlay(
            context, aMap, result.paths[0],
            startPoint.toLatLonPoint(), endPoint.toLatLonPoint()
        )
        routeStyleParams?.apply { routeOverlay?.setRouteStyleParams(this) }
        // Icons are overridden only for positive resource ids, so 0 keeps the overlay's default
        // icon.
        if (startPoint.iconRes > 0) routeOverlay?.setStartIconRes(startPoint.iconRes)
        if (endPoint.iconRes > 0) routeOverlay?.setEndIconRes(endPoint.iconRes)
        routeOverlay?.addToMap()
        routeOverlay?.zoomToSpan()
    }

    override fun clearRoute() {
        // Does nothing if showRouteResult has never been called.
        routeOverlay?.removeFromMap()
    }
}
