// Stands in for AMap's SCTX SDK navigation-view options (not served): the settings the driver's views set.
package com.amap.sctx;

public class SCTXNaviViewOptions {
    public enum NaviViewMapMode { DAY, NEIGHT, AUTO }
    public enum NaviAngleMode { CAR_UP_MODE, NORTH_UP_MODE }

    private boolean showDefaultNaviLayout = true;
    private boolean showTrafficButton = true;
    private boolean autoChangeNaviZoom = true;
    private NaviViewMapMode naviViewMapMode = NaviViewMapMode.AUTO;
    private NaviAngleMode naviAngleMode = NaviAngleMode.CAR_UP_MODE;

    private RouteOverlayOptions routeOverlayOptions;
    public void setRouteOverlayOptions(RouteOverlayOptions options) { routeOverlayOptions = options; }
    public RouteOverlayOptions getRouteOverlayOptions() { return routeOverlayOptions; }

    public void setShowDefaultNaviLayout(boolean show) { showDefaultNaviLayout = show; }
    public void setShowTrafficButton(boolean show) { showTrafficButton = show; }
    public void setAutoChangeNaviZoom(boolean auto) { autoChangeNaviZoom = auto; }
    public void setNaviViewMapMode(NaviViewMapMode mode) { naviViewMapMode = mode; }
    public NaviViewMapMode getNaviViewMapMode() { return naviViewMapMode; }
    public void setNaviAngleMode(NaviAngleMode mode) { naviAngleMode = mode; }
    public NaviAngleMode getNaviAngleMode() { return naviAngleMode; }
}
