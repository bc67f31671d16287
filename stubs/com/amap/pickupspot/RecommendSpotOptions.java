// Stands in for AMap's pickup-spot SDK options (com.amap.pickupspot, not served): how spots and areas
// are drawn, set builder-style.
package com.amap.pickupspot;

import com.amap.api.maps.model.BitmapDescriptor;

public class RecommendSpotOptions {
    private int textColor;
    private float textSize = 12f;
    private int breatheCircleColor;
    private BitmapDescriptor dotIcon;
    private boolean areaVisible;
    private AreaStyle areaStyle;

    public RecommendSpotOptions textColor(int color) { textColor = color; return this; }
    public RecommendSpotOptions textSize(float size) { textSize = size; return this; }
    public RecommendSpotOptions breatheCircleColor(int color) { breatheCircleColor = color; return this; }
    public RecommendSpotOptions dotIcon(BitmapDescriptor icon) { dotIcon = icon; return this; }
    public RecommendSpotOptions areaVisible(boolean visible) { areaVisible = visible; return this; }
    public RecommendSpotOptions areaStyle(AreaStyle style) { areaStyle = style; return this; }

    public int getTextColor() { return textColor; }
    public float getTextSize() { return textSize; }
    public int getBreatheCircleColor() { return breatheCircleColor; }
    public BitmapDescriptor getDotIcon() { return dotIcon; }
    public boolean isAreaVisible() { return areaVisible; }
    public AreaStyle getAreaStyle() { return areaStyle; }
}
