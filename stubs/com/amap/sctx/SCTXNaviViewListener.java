// Stands in for AMap's SCTX SDK navigation-view listener (not served): what SCTXNaviView tells its host.
package com.amap.sctx;

public interface SCTXNaviViewListener {
    void onViewModeChange(int errorCode, int viewMode);
    void onSCTXNaviViewLoaded();
    void onNaviViewMapModeChanged(SCTXNaviViewOptions.NaviViewMapMode mapMode);
    void onOverviewButtonClick();
    void onNaviSettingClick();
    void onNaviViewShowMode(int showMode);
    boolean onNaviBackClick();
    void onNaviAngleModeChanged(SCTXNaviViewOptions.NaviAngleMode angleMode);
}
