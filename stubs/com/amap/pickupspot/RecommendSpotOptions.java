// Stands in for AMap's pickup-spot SDK options (com.amap.pickupspot, not served): the style of
// the spot layer, set by chained calls.
package com.amap.pickupspot;

import com.amap.api.maps.model.BitmapDescriptor;

public class RecommendSpotOptions {
    private int textColor;
    private int breatheCircleColor;
    private BitmapDescriptor dotIcon;
    private boolean areaVisible;

    public RecommendSpotOptions textColor(int color) {
        textColor = color;
        return this;
    }

    public RecommendSpotOptions breatheCircleColor(int color) {
        breatheCircleColor = color;
        return this;
    }

    public RecommendSpotOptions dotIcon(BitmapDescriptor icon) {
        dotIcon = icon;
        return this;
    }

    public RecommendSpotOptions areaVisible(boolean visible) {
        areaVisible = visible;
        return this;
    }
}
