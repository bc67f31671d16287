// Stands in for AMap's SCTX SDK route overlay options: the two the driver's response handler reads.
package com.amap.sctx;

public class RouteOverlayOptions {
    private boolean userLocationVisible = false;
    private int intervalUploadDriverPosition = 10000;

    public boolean isUserLocationVisible() {
        return userLocationVisible;
    }

    public void setUserLocationVisible(boolean visible) {
        this.userLocationVisible = visible;
    }

    /** Milliseconds between uploads of the driver's position. */
    public int getIntervalUploadDriverPosition() {
        return intervalUploadDriverPosition;
    }

    public void setIntervalUploadDriverPosition(int millis) {
        this.intervalUploadDriverPosition = millis;
    }
}
