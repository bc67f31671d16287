// Stands in for AMap's pickup-spot SDK drawn spot (com.amap.pickupspot, not served).
package com.amap.pickupspot;

public class RecommendSpot {
    private final RecommendSpotInfo recommendSpotInfo;

    public RecommendSpot(RecommendSpotInfo recommendSpotInfo) {
        this.recommendSpotInfo = recommendSpotInfo;
    }

    public RecommendSpotInfo getRecommendSpotInfo() {
        return recommendSpotInfo;
    }
}
