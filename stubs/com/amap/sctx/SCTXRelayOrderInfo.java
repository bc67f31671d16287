// Stands in for AMap's SCTX SDK relay-order info (not served): the next (relay) order's id and its pick-up point.
package com.amap.sctx;

import com.amap.api.maps.model.LatLng;

public class SCTXRelayOrderInfo {
    private final String orderId;
    private final LatLng startPoint;

    public SCTXRelayOrderInfo(String orderId, LatLng startPoint) {
        this.orderId = orderId;
        this.startPoint = startPoint;
    }
}
