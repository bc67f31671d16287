// Stands in for AMap's SCTX SDK: the waypoints of the driver's order.
package com.amap.sctx.driver.waypoint;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class WaypointManager {
    private final List<LatLng> waypoints = new ArrayList<>();

    public synchronized List<LatLng> getWaypoints() {
        return new ArrayList<>(waypoints);
    }

    public synchronized void setWaypoints(List<LatLng> points) {
        waypoints.clear();
        if (points != null) {
            waypoints.addAll(points);
        }
    }

    /** The waypoints still to pass; without the navigation engine no waypoint is marked passed. */
    public List<LatLng> getCurrentWaypoints() {
        return getWaypoints();
    }
}
