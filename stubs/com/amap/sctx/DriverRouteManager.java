// Stands in for AMap's SCTX SDK driver route manager: the listener the driver's response handler calls and the
// markers and remaining waypoints that the driver map's camera fitting reads.
package com.amap.sctx;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.List;

public class DriverRouteManager {
    private final Context context;
    private final AMap map;
    private final RouteOverlayOptions overlayOptions;
    private final SCTXNaviView naviView;

    public DriverRouteManager(Context context, AMap map, RouteOverlayOptions overlayOptions,
                              PrivacyStatusListener privacyListener) {
        this.context = context;
        this.map = map;
        this.overlayOptions = overlayOptions;
        this.naviView = null;
    }

    public DriverRouteManager(Context context, RouteOverlayOptions overlayOptions, SCTXNaviView naviView,
                              PrivacyStatusListener privacyListener) {
        this.context = context;
        this.map = null;
        this.overlayOptions = overlayOptions;
        this.naviView = naviView;
    }

    // The SDK draws the car, start and end markers and keeps the waypoints still ahead from the order and the
    // navigation it runs; this stand-in runs neither, so it has none to give.
    public Marker getCarMarker() {
        return null;
    }

    public Marker getStartPointMarker() {
        return null;
    }

    public Marker getEndPointMarker() {
        return null;
    }

    public List<LatLng> getRemainingWayPoint() {
        return null;
    }

    /** Told which route the passenger selected or was restored (type 1: main route, 0: otherwise). */
    public interface OnSelectRouteListener {
        void onSelectRouteId(String routeId, int type);
    }
}
