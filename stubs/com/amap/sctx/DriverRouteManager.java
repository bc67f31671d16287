// Stands in for AMap's SCTX SDK driver route manager: the listener the driver's response handler calls and the
// markers and remaining waypoints that the driver map's camera fitting reads; it keeps the order, its
// points, state and upload settings the driver's pages give it (the SDK's route engine is not rebuilt), and
// zoomToSpan fits the map to the order's points.
package com.amap.sctx;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.NaviInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

    /** What the SDK tells the driver's page about the route and navigation it runs; a page overrides the ones it uses. */
    public interface DriverRouteCallback {
        default void drawPaxOrderPath(String paxOrderId, AMapNaviPath path) {}
        default void removePaxOrderPath(String paxOrderId) {}
        default void clearDriveRouteOverlay() {}
        default void onReCalculateRouteForYaw() {}
        default void onPlanStart(AmapOrder order) {}
        default void onStateChanged(boolean hasDriverOrder, boolean isReleaseRouteSuccess) {}
        default void onStartNaviSuccess() {}
        default void onStopNaviSuccess() {}
        default void onStartNaviError(AmapOrder order, int code, String errorMsg) {}
        default void onUpdateAimlessModeElecCameraInfo(AMapNaviCameraInfo info) {}
        default void onUpdateAimlessModeCongestionInfo(AMapNaviTrafficFacilityInfo info) {}
        default void onUpdateAimlessModeStatistics(AMapNaviTrafficFacilityInfo info) {}
        default void onSetDriveRouteSuccess(Map<Integer, List<Integer>> strategyMap) {}
        default void onSetDriveRouteError(String errorMsg) {}
        default void onServiceSetDriveRoute() {}
        default void onDriverOrderStatus(int status, int paxOrderNum, List<String> paxOrderIds) {}
        default void onLocationChanged(AMapNaviLocation location) {}
        default void onGetNavigationText(int type, String text) {}
        default void onGpsOpenStatus(boolean enabled) {}
        default void onNaviInfoUpdate(NaviInfo naviInfo) {}
        default void onDriverNeedFeedBack(AmapOrder order) {}
        default void onDriverOneOrderFinished(String paxOrderId, int paxOrderStatus) {}
        default void onArriveDestination() {}
        default void onArrivePickUpPosition() {}
        default void onArriveWayPoint(WayPointInfo wayPoint) {}
        default void onCalculateRouteSuccess(int[] routeIds) {}
        default void onCalculateRouteFailure() {}
        default void onCalculateRouteFailure(int code, String errorMsg) {}
        default void onError(int code, String desc) {}
        default void onRouteStatusChange(float curRoad, long curRouteRemainTime, float allRouteRemainDis, long allRouteRemainTime) {}
        default boolean onSelectRoute(List<NaviPathInfo> paths) { return false; }
    }

    private DriverRouteCallback callback;
    private float arrivedWayPointDistance;
    private boolean forceZoomToSpanWhenRouteUpdate = true;

    public void setDriverRouteCallback(DriverRouteCallback callback) { this.callback = callback; }
    /** Metres from a way point within which it counts as reached. */
    public void setDistanceForArrivedWayPoint(float metres) { arrivedWayPointDistance = metres; }
    public void setForceZoomToSpanWhenRouteUpdate(boolean force) { forceZoomToSpanWhenRouteUpdate = force; }

    public void setOrderProperty(OrderProperty property, Poi start, Poi end, List<Poi> wayPoints) {
        setOrderProperty(property, start.getCoordinate(), end.getCoordinate(), start.getName(), end.getName());
    }

    private OrderProperty orderProperty;
    private final List<LatLng> points = new ArrayList<>();
    private List<WayPointInfo> wayPoints = new ArrayList<>();
    private SCTXRelayOrderInfo relayOrderInfo;
    private int orderState, naviType, showRouteWhileWaiting, pathPlanningStrategy, reCalculateCount;
    private int positionUploadInterval = 10000;
    private boolean positionUploadEnable, onlineCarHailingPlanRoute, autoZoomToSpan = true, destroyed;

    public void showRouteWhileWaitingPassenger(int show) { showRouteWhileWaiting = show; }
    public void setDriverPositionUploadEnable(boolean enable) { positionUploadEnable = enable; }
    /** Milliseconds between uploads of the driver's position. */
    public void setDriverPositionUploadInterval(int millis) { positionUploadInterval = millis; }
    public void setNaviType(int type) { naviType = type; }

    public void setOrderProperty(OrderProperty property) {
        orderProperty = property;
        points.clear();
    }

    public void setOrderProperty(OrderProperty property, LatLng start, LatLng end, String startName, String endName) {
        setOrderProperty(property);
        points.add(start);
        points.add(end);
    }

    public void setWayPoints(List<WayPointInfo> wayPoints) { this.wayPoints = new ArrayList<>(wayPoints); }
    /** 1 picking up, 2 waiting for the passenger, 3 on the trip, 4 finished. */
    public void setOrderState(int state) { orderState = state; }
    public void setRelayOrderInfo(SCTXRelayOrderInfo info) { relayOrderInfo = info; }
    public void setOnlineCarHailingPlanRouteEnable(boolean enable) { onlineCarHailingPlanRoute = enable; }
    public void setPathPlanningStrategy(int strategy) { pathPlanningStrategy = strategy; }
    public void reCalculateRoute() { reCalculateCount++; }
    public void setAutoZoomToSpanEnable(boolean enable) { autoZoomToSpan = enable; }

    public void zoomToSpan() {
        AMap target = map != null ? map : naviView != null ? naviView.getMap() : null;
        List<LatLng> all = new ArrayList<>(points);
        for (WayPointInfo w : wayPoints) all.add(w.getPosition());
        if (target == null || all.isEmpty()) return;
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (LatLng p : all) bounds.include(p);
        int[] m = overlayOptions != null ? overlayOptions.getMargin() : new int[4];
        target.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds.build(), m[0], m[1], m[2], m[3]));
    }

    public void destroy() {
        destroyed = true;
        wayPoints.clear();
        points.clear();
    }
}
