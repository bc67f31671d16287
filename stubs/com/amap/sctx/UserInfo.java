// Stands in for AMap's SCTX SDK user info (not served): the passenger order of a carpool trip and its points.
package com.amap.sctx;

import com.amap.api.maps.model.LatLng;

public class UserInfo {
    private final String orderId;
    private final LatLng start, end;
    private final int startType, endType;

    public UserInfo(String orderId, LatLng start, LatLng end, int startType, int endType) {
        this.orderId = orderId;
        this.start = start;
        this.end = end;
        this.startType = startType;
        this.endType = endType;
    }

    public String getOrderId() { return orderId; }
    public LatLng getStart() { return start; }
    public LatLng getEnd() { return end; }
}
