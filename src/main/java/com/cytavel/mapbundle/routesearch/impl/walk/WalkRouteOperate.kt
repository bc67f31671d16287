/*
 * Draws a walking route search result on an AMap as an overlay and takes it off again.
 * showRouteResult builds the overlay, applies the optional style and icons, adds it and zooms the
 * camera to fit it, and clearRoute removes the overlay that was built last.
 */
package com.cytavel.mapbundle.routesearch.impl.walk

import android.content.Context
import com.amap.api.maps.AMap
import com.amap.api.services.route.WalkRouteResult
import com.cytavel.mapbundle.overlay.WalkRouteOverlay
import com.cytavel.mapbundle.routesearch.entity.RouteSearchPoint
import com.cytavel.mapbundle.routesearch.entity.RouteStyleParams
import com.cytavel.mapbundle.routesearch.inter.IRouteOperate
import com.cytavel.mapbundle.routesearch.utils.toLatLonPoint

/**
 * 步行图层操作类
 */
class WalkRouteOperate(val context: Context,
                       val aMap: AMap,
                       val startPoint: RouteSearchPoint,
                       val endPoint: RouteSearchPoint,
                       var styleParams: RouteStyleParams? = null) : IRouteOperate<WalkRouteResult> {

    private var overlay: WalkRouteOverlay? = null

    override fun showRouteResult(result: WalkRouteResult) {
        // Only the first path of the result is drawn, so an empty paths list throws here. Each
        // call replaces the overlay reference, so clearRoute reaches only the most recently built
        // overlay.
        overlay = WalkRouteOverlay(context, aMap, result.paths[0],
                startPoint.toLatLonPoint(), endPoint.toLatLonPoint())
        styleParams?.let { param ->
            overlay?.setRouteStyleParams(param)
        }
        // An iconRes of zero or less keeps the overlay's own start or end marker.
        if (startPoint.iconRes > 0) {
            overlay?.setStartIconRes(startPoint.iconRes)
        }
        if (endPoint.iconRes > 0) {
            overlay?.setEndIconRes(endPoint.iconRes)
        }
        overlay?.addToMap()
        overlay?.zoomToSpan()
    }

    override fun clearRoute() {
        overlay?.removeFromMap()
    }
}
