// Stands in for AMap's SCTX SDK route overlay options: the two the driver's response handler reads.
package com.amap.sctx;

public class RouteOverlayOptions {
    // Drawing options set by the vehicle part's SCTXUtil (builder style, as the SDK's).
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
    public RouteOverlayOptions margin(int left, int top, int right, int bottom) {
        margin[0] = left; margin[1] = top; margin[2] = right; margin[3] = bottom; return this;
    }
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
