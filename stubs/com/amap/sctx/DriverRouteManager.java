// Stands in for AMap's SCTX SDK driver route manager: only the listener the driver's response handler calls.
package com.amap.sctx;

public class DriverRouteManager {

    /** Told which route the passenger selected or was restored (type 1: main route, 0: otherwise). */
    public interface OnSelectRouteListener {
        void onSelectRouteId(String routeId, int type);
    }
}
