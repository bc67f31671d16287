// Stands in for AMap's SCTX SDK: the online car-hailing XML handed to AMapNavi.setOnlineCarHailingXML
// (the element names are this stand-in's own).
package com.amap.sctx.driver.params;

public final class OnlineCarHailingXml {
    private String routeId;

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    @Override
    public String toString() {
        return "<OnlineCarHailing><RouteId>" + (routeId == null ? "" : routeId) + "</RouteId></OnlineCarHailing>";
    }
}
