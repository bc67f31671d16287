// Stands in for AMap's SCTX SDK: the state of the driver's order that its controller and response handler share.
package com.amap.sctx.driver.params;

import com.amap.api.maps.model.Poi;

public final class DriverParams {
    public String orderId;
    /** 1: going to the passenger, 2: waiting for them, 3: on the trip. */
    public int orderState;
    public int businessType;
    public int routeMode;
    public int overlayStyle;
    public int naviStrategy;
    public Poi startPoi;
    public Poi endPoi;
    public long endpointsUpdateTime;
    public boolean endpointsChanged;
    public long waypointsUpdateTime;
    public int uploadInterval = 10000;
    public int uploadFailCount;
    public long lastUploadTime;
    public boolean routeRestoreAllowed;
    public boolean restoreAlternativeRoute;
    public boolean routeRestoreHandled;
    public boolean routeRestored;
    public String restoredRequestId;
    public OnlineCarHailingXml onlineCarHailingXml;
    public int aosUserInfoRetryCount;
    public boolean aosUserInfoQueried;
}
