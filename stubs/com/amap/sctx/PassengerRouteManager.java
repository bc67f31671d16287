// Stands in for AMap's SCTX SDK passenger route manager (not served): keeps the order, its points, state and
// the options the passenger page gives it, draws the start and end markers, and hands the driver positions,
// route status and errors that reach it (onDriverPosition / onRouteError: what the SDK's server pushes) to the
// page's callback. The SDK's route engine and polling are not rebuilt.
package com.amap.sctx;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

public class PassengerRouteManager {
    /** Driver positions, route status (remaining metres and seconds) and errors (0: the route loaded). */
    public interface PassengerRouteCallback {
        void onDriverPositionChange(LatLng latLng);

        void onError(int errorCode, String errorInfo);

        void onRouteStatusChange(int statusInfo, float passedTime, long timestamp, float remainingDistance,
                                 long estimatedTime);
    }

    private final Context context;
    private final AMap map;
    private final RouteOverlayOptions overlayOptions;
    private OrderProperty orderProperty;
    private LatLng start, end;
    private Marker startPointMarker, endPointMarker;
    private PassengerRouteCallback callback;
    private int[] navigationLineMargin;
    private int orderState, autoZoomToSpanInterval;
    private boolean walkRouteLineEnable, loaded, destroyed;
    private long driverPositionUpdateTimestamp;

    public PassengerRouteManager(Context context, AMap map, RouteOverlayOptions overlayOptions,
                                 PrivacyStatusListener privacyListener) {
        this.context = context;
        this.map = map;
        this.overlayOptions = overlayOptions;
    }

    public Marker getStartPointMarker() { return startPointMarker; }
    public Marker getEndPointMarker() { return endPointMarker; }
    public long getDriverPositionUpdateTimestamp() { return driverPositionUpdateTimestamp; }
    public int getOrderState() { return orderState; }
    /** 1 picking up, 2 waiting for the passenger, 3 on the trip, 4 finished. */
    public void setOrderState(int state) { orderState = state; }
    public void setWalkRouteLineEnable(boolean enable) { walkRouteLineEnable = enable; }
    public void setAutoZoomToSpanInterval(int millis) { autoZoomToSpanInterval = millis; }
    public void setPassengerOverlayRouteCallback(PassengerRouteCallback callback) { this.callback = callback; }

    public void setNavigationLineMargin(int left, int right, int top, int bottom) {
        navigationLineMargin = new int[]{left, right, top, bottom};
    }

    /** A carpool order (type 1) carries its passenger's points in the UserInfo. */
    public void setOrderProperty(OrderProperty property) {
        UserInfo info = property != null ? property.getUserInfo() : null;
        setOrderProperty(property, info != null ? info.getStart() : null, info != null ? info.getEnd() : null, "", "");
    }

    public void setOrderProperty(OrderProperty property, LatLng start, LatLng end, String startName, String endName) {
        orderProperty = property;
        this.start = start;
        this.end = end;
        startPointMarker = marker(startPointMarker, start, overlayOptions.getStartPointIcon());
        endPointMarker = marker(endPointMarker, end, overlayOptions.getEndPointIcon());
    }

    private Marker marker(Marker old, LatLng at, BitmapDescriptor icon) {
        if (old != null) old.remove();
        if (map == null || at == null) return null;
        MarkerOptions options = new MarkerOptions().position(at);
        if (icon != null) options.icon(icon);
        return map.addMarker(options);
    }

    /** The driver's position as the SDK's server sends it, with the route left to the current target. */
    public void onDriverPosition(LatLng position, long timestamp, float remainingDistance, long estimatedTime) {
        if (destroyed || callback == null) return;
        driverPositionUpdateTimestamp = timestamp;
        callback.onDriverPositionChange(position);
        if (!loaded) {
            loaded = true;
            callback.onError(0, "");
        }
        callback.onRouteStatusChange(orderState, 0f, timestamp, remainingDistance, estimatedTime);
    }

    /** A failed route or position request, as the SDK reports it. */
    public void onRouteError(int code, String info) {
        if (!destroyed && callback != null) callback.onError(code, info);
    }

    /** Fits the map to the order's start and end within the navigation line's margins, else the route's. */
    public void zoomToSpan() {
        if (map == null || start == null || end == null) return;
        LatLngBounds bounds = LatLngBounds.builder().include(start).include(end).build();
        int[] m = navigationLineMargin != null ? navigationLineMargin : overlayOptions.getMargin();
        map.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, m[0], m[1], m[2], m[3]));
    }

    public void destroy() {
        destroyed = true;
        callback = null;
        if (startPointMarker != null) startPointMarker.remove();
        if (endPointMarker != null) endPointMarker.remove();
        startPointMarker = endPointMarker = null;
    }
}
