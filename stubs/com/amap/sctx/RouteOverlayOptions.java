// Stands in for AMap's SCTX SDK route overlay options: the two the driver's response handler reads.
package com.amap.sctx;

public class RouteOverlayOptions {
    // Drawing options set by the vehicle module's SCTXUtil (builder style, as the SDK's).
    private com.amap.api.maps.model.BitmapDescriptor carIcon, startPointIcon, endPointIcon;
    private float routeLineWidth;
    private com.amap.api.maps.AMap.InfoWindowAdapter infoWindowAdapter;
    private final int[] margin = new int[4];

    public RouteOverlayOptions carIcon(com.amap.api.maps.model.BitmapDescriptor icon) { carIcon = icon; return this; }
    public RouteOverlayOptions startPointIcon(com.amap.api.maps.model.BitmapDescriptor icon) { startPointIcon = icon; return this; }
    public RouteOverlayOptions endPointIcon(com.amap.api.maps.model.BitmapDescriptor icon) { endPointIcon = icon; return this; }
    public RouteOverlayOptions routeLineWidth(float width) { routeLineWidth = width; return this; }
    public RouteOverlayOptions routeLineWidth(int width) { return routeLineWidth((float) width); }
    public RouteOverlayOptions infoWindowAdapter(com.amap.api.maps.AMap.InfoWindowAdapter adapter) { infoWindowAdapter = adapter; return this; }
    /** The route's margins as the SDK takes them: left, right, top, bottom. */
    public RouteOverlayOptions margin(int left, int right, int top, int bottom) {
        margin[0] = left; margin[1] = right; margin[2] = top; margin[3] = bottom; return this;
    }
    // The passenger page's icons and route textures (traffic levels by name), and its refresh settings.
    private com.amap.api.maps.model.BitmapDescriptor startWayPointIcon, endWayPointIcon, walkRouteRes;
    private final java.util.Map<String, com.amap.api.maps.model.BitmapDescriptor> routeRes = new java.util.HashMap<>();
    private boolean wayPointVisible, forceZoomToSpanWhenRouteUpdate, autoZoomToSpanEnable;
    private int intervalForRefreshDriverPosition = 5000;

    public RouteOverlayOptions setWayPointVisible(boolean visible) { wayPointVisible = visible; return this; }
    public RouteOverlayOptions setStartWayPointDescriptor(com.amap.api.maps.model.BitmapDescriptor icon) { startWayPointIcon = icon; return this; }
    public RouteOverlayOptions setEndWayPointDescriptor(com.amap.api.maps.model.BitmapDescriptor icon) { endWayPointIcon = icon; return this; }
    public RouteOverlayOptions defaultRouteRes(com.amap.api.maps.model.BitmapDescriptor res) { routeRes.put("default", res); return this; }
    public RouteOverlayOptions smoothTrafficRes(com.amap.api.maps.model.BitmapDescriptor res) { routeRes.put("smooth", res); return this; }
    public RouteOverlayOptions slowTrafficRes(com.amap.api.maps.model.BitmapDescriptor res) { routeRes.put("slow", res); return this; }
    public RouteOverlayOptions jamTrafficRes(com.amap.api.maps.model.BitmapDescriptor res) { routeRes.put("jam", res); return this; }
    public RouteOverlayOptions veryJamTrafficRes(com.amap.api.maps.model.BitmapDescriptor res) { routeRes.put("veryJam", res); return this; }
    public RouteOverlayOptions unknownTrafficRes(com.amap.api.maps.model.BitmapDescriptor res) { routeRes.put("unknown", res); return this; }
    public RouteOverlayOptions walkRouteRes(com.amap.api.maps.model.BitmapDescriptor res) { walkRouteRes = res; return this; }
    public RouteOverlayOptions forceZoomToSpanWhenRouteUpdate(boolean force) { forceZoomToSpanWhenRouteUpdate = force; return this; }
    public RouteOverlayOptions setAutoZoomToSpanEnable(boolean enable) { autoZoomToSpanEnable = enable; return this; }
    public RouteOverlayOptions intervalForRefreshDriverPosition(int millis) { intervalForRefreshDriverPosition = millis; return this; }
    public com.amap.api.maps.model.BitmapDescriptor getStartPointIcon() { return startPointIcon; }
    public com.amap.api.maps.model.BitmapDescriptor getEndPointIcon() { return endPointIcon; }
    public com.amap.api.maps.model.BitmapDescriptor getRouteRes(String level) { return routeRes.get(level); }
    public int getIntervalForRefreshDriverPosition() { return intervalForRefreshDriverPosition; }
    public float getRouteLineWidth() { return routeLineWidth; }
    public int[] getMargin() { return margin; }
    private boolean userLocationVisible = false;
    private int intervalUploadDriverPosition = 10000;

    public boolean isUserLocationVisible() {
        return userLocationVisible;
    }

    public void setUserLocationVisible(boolean visible) {
        this.userLocationVisible = visible;
    }

    /** Milliseconds between uploads of the driver's position. */
    public int getIntervalUploadDriverPosition() {
        return intervalUploadDriverPosition;
    }

    public void setIntervalUploadDriverPosition(int millis) {
        this.intervalUploadDriverPosition = millis;
    }
}
