// Stands in for AMap's SCTX SDK passenger route manager (not served): holds what it is built with.
package com.amap.sctx;

import android.content.Context;

import com.amap.api.maps.AMap;

public class PassengerRouteManager {
    private final Context context;
    private final AMap map;
    private final RouteOverlayOptions overlayOptions;

    public PassengerRouteManager(Context context, AMap map, RouteOverlayOptions overlayOptions,
                                 PrivacyStatusListener privacyListener) {
        this.context = context;
        this.map = map;
        this.overlayOptions = overlayOptions;
    }
}
