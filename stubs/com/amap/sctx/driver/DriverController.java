// Stands in for AMap's SCTX SDK driver controller. Its engine (route requests, the long connection, track
// upload, drawing) is not rebuilt: it holds the driver's order state and collaborators, queues tasks and
// messages on the main thread where no engine takes them, and writes statuses and push messages to the log.
package com.amap.sctx.driver;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.sctx.DriverRouteManager;
import com.amap.sctx.RouteOverlayOptions;
import com.amap.sctx.driver.params.DriverParams;
import com.amap.sctx.driver.waypoint.WaypointManager;
import com.amap.sctx.log.LogCaller;
import com.amap.sctx.log.LogInfo;
import com.amap.sctx.log.LogSource;
import com.amap.sctx.log.SctxLog;
import com.amap.sctx.overlay.RouteOverlay2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DriverController {
    private final Context context;
    private final AMapNavi navi;
    private final RouteOverlayOptions overlayOptions;
    private final DriverRouteManager.OnSelectRouteListener selectRouteListener;
    private final DriverParams params = new DriverParams();
    private final WaypointManager waypointManager = new WaypointManager();
    private final RouteOverlay2 routeOverlay = new RouteOverlay2();
    private final List<LatLng> overlayData = new ArrayList<>();
    private final Handler taskHandler = new Handler(Looper.getMainLooper());
    private LatLng userLocation;

    public DriverController(Context context, AMapNavi navi, RouteOverlayOptions overlayOptions,
            DriverRouteManager.OnSelectRouteListener selectRouteListener) {
        this.context = context;
        this.navi = navi;
        this.overlayOptions = overlayOptions;
        this.selectRouteListener = selectRouteListener;
    }

    public Context getContext() {
        return context;
    }

    public DriverParams getDriverParams() {
        return params;
    }

    public AMapNavi getAMapNavi() {
        return navi;
    }

    public RouteOverlayOptions getRouteOverlayOptions() {
        return overlayOptions;
    }

    public DriverRouteManager.OnSelectRouteListener getOnSelectRouteListener() {
        return selectRouteListener;
    }

    public WaypointManager getWaypointManager() {
        return waypointManager;
    }

    public RouteOverlay2 getRouteOverlay() {
        return routeOverlay;
    }

    /** The route points the overlay draws. */
    public List<LatLng> getOverlayData() {
        return overlayData;
    }

    public void updateUserInfo(LatLng userLocation) {
        this.userLocation = userLocation;
    }

    /** A route is still to be requested while no restored route has been handled. */
    public boolean shouldRequestRoute() {
        return !params.routeRestoreHandled;
    }

    /** Queues task `what` after delayMillis, replacing one already queued. */
    public void scheduleTask(int what, long delayMillis) {
        taskHandler.removeMessages(what);
        taskHandler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public void postMessage(Message message, long delayMillis, boolean replace) {
        if (replace) {
            taskHandler.removeMessages(message.what);
        }
        taskHandler.sendMessageDelayed(message, delayMillis);
    }

    public void notifyStatus(int code, String detail) {
        SctxLog.info(true, "status " + code + " " + detail, logInfo("notifyStatus"));
    }

    public void notifyRouteChanged(int reason) {
        SctxLog.info(true, "route changed, reason " + reason, logInfo("notifyRouteChanged"));
    }

    public void sendPushMessage(String message) {
        SctxLog.info(true, "push " + message, logInfo("sendPushMessage"));
    }

    private LogInfo logInfo(String method) {
        return LogInfo.create(new LogSource(params.orderId, params.orderState),
                new LogCaller(false, "DriverController", method));
    }

    /** The message that tells the passenger's side where the driver is on the given route. */
    public static String buildPositionSyncData(DriverParams params, boolean isReply, String routeId,
            String requestId, LatLng position) {
        try {
            JSONObject data = new JSONObject();
            data.put("orderId", params.orderId);
            data.put("routeId", routeId);
            data.put("requestId", requestId);
            data.put("isreply", isReply ? 1 : 0);
            if (position != null) {
                data.put("position", position.longitude + "," + position.latitude);
            }
            return data.toString();
        } catch (Throwable t) {
            return null;
        }
    }
}
