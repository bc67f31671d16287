// Stands in for AMap's SCTX SDK route choice record (one planned route: id, metres, seconds).
package com.amap.sctx;

public class NaviPathInfo {
    private final long routeId;
    private final int distance;
    private final int estimatedTime;

    public NaviPathInfo(long routeId, int distance, int estimatedTime) {
        this.routeId = routeId;
        this.distance = distance;
        this.estimatedTime = estimatedTime;
    }

    public long getRouteId() { return routeId; }

    public int getDistance() { return distance; }

    public int getEstimatedTime() { return estimatedTime; }
}
