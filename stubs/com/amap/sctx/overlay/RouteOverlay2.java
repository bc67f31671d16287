// Stands in for AMap's SCTX SDK route overlay. Drawing the route and the passenger on the map is the SDK's
// engine and is not rebuilt: the calls are taken and nothing is drawn.
package com.amap.sctx.overlay;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class RouteOverlay2 {

    public void updateOverlay(List<LatLng> route, boolean zoomToSpan, int routeMode, int overlayStyle,
            boolean showWaypoints, int animationDuration, boolean animate) {
    }

    public void updateUserLocation(LatLng userLocation) {
    }
}
