// Stands in for AMap's SCTX SDK way point (com.amap.sctx.WayPointInfo, not served): a stop on a
// carpool route, of type 0 (pick-up) or 1 (drop-off), for a passenger, at a point.
package com.amap.sctx;

import com.amap.api.maps.model.LatLng;

public class WayPointInfo {
    private final int type;
    private final String userId;
    private final LatLng position;

    public WayPointInfo(int type, String userId, LatLng position) {
        this.type = type;
        this.userId = userId;
        this.position = position;
    }

    public int getType() { return type; }
    public String getUserId() { return userId; }
    public LatLng getPosition() { return position; }

    private Style style;
    public void setStyle(Style style) { this.style = style; }
    public Style getStyle() { return style; }

    /** How the stop's marker is drawn: its icon and anchor. */
    public static class Style {
        private com.amap.api.maps.model.BitmapDescriptor icon;
        private float anchorX = 0.5f, anchorY = 0.5f;
        public void setIcon(com.amap.api.maps.model.BitmapDescriptor icon) { this.icon = icon; }
        public com.amap.api.maps.model.BitmapDescriptor getIcon() { return icon; }
        public void setAnchor(float x, float y) { anchorX = x; anchorY = y; }
    }
}
