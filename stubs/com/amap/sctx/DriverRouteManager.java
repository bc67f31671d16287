// Stands in for AMap's SCTX SDK driver route manager: only the listener the driver's response handler calls.
package com.amap.sctx;

import android.content.Context;

import com.amap.api.maps.AMap;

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

    /** Told which route the passenger selected or was restored (type 1: main route, 0: otherwise). */
    public interface OnSelectRouteListener {
        void onSelectRouteId(String routeId, int type);
    }
}
