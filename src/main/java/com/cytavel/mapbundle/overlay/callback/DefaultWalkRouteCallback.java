/*
 * Walking-route callback that draws a WalkPath as a WalkRouteOverlay styled from the shared
 * WalkOverlayStyleManager, then adds it and zooms to fit. Its callback body is empty, so duration
 * and distance are dropped unless a subclass overrides it, as MarkerClickExecuteImpl does.
 */
package com.cytavel.mapbundle.overlay.callback;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.cytavel.mapbundle.overlay.WalkOverlayStyleManager;
import com.cytavel.mapbundle.overlay.WalkRouteOverlay;

public class DefaultWalkRouteCallback extends AbstractWalkRouteCallback<WalkRouteOverlay> {

    public DefaultWalkRouteCallback(Context context, AMap aMap) {
        super(context, aMap);
    }

    public DefaultWalkRouteCallback(Context context, AMap aMap, int startResId, int endResId) {
        super(context, aMap, startResId, endResId);
    }

    /**
     * 创建绘制route的overlay
     */
    @Override
    protected void createRouteOverlay(WalkPath walkPath, LatLonPoint start, LatLonPoint end) {
        mRouteOverlay = new WalkRouteOverlay(mContext, aMap, walkPath, start, end);
        // Colour and width are read when the overlay is created, so later changes to the style
        // manager affect only overlays built afterwards.
        mRouteOverlay.setLineStyle(WalkOverlayStyleManager.getInstance().getLineColor(), WalkOverlayStyleManager.getInstance().getLineWidth());
        mRouteOverlay.addToMap();
        mRouteOverlay.zoomToSpan();
    }

    /**
     * The empty body is a no-op, so this class can be used directly when no result text is needed.
     */
    @Override
    protected void callback(String duration, String distance) {

    }

}
