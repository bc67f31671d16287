// Stands in for AMap's pickup-spot SDK request listener (com.amap.pickupspot, not served): told the
// answer code of each spot request (10000 = answered) and its message.
package com.amap.pickupspot;

public interface RequestRecommendSpotListener {
    void onRequestRecommendSpot(int code, String message);
}
