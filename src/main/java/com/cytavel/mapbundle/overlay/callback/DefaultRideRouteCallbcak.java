/*
 * Riding-route callback that draws a RidePath as a RideRouteOverlay, applies optional start and
 * end icons, adds the overlay to the map and fits the camera to it. It stays abstract, so callers
 * must subclass it to receive the duration and distance callback.
 */
package com.cytavel.mapbundle.overlay.callback;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RidePath;
import com.cytavel.mapbundle.overlay.RideRouteOverlay;

public abstract class DefaultRideRouteCallbcak extends AbstractRideRouteCallback<RideRouteOverlay> {

    public DefaultRideRouteCallbcak(Context context, AMap aMap) {
        super(context, aMap);
    }

    public DefaultRideRouteCallbcak(Context context, AMap aMap, int startResId, int endResId) {
        super(context, aMap, startResId, endResId);
    }

    /**
     * 创建绘制route的overlay
     */
    @Override
    protected void createRouteOverlay(RidePath ridePath, LatLonPoint start, LatLonPoint end) {
        mRouteOverlay = new RideRouteOverlay(mContext, aMap, ridePath, start, end);
        // A resource id of 0 means no icon was chosen, so the overlay keeps its own default icon
        // for that end.
        if (startResId != 0) {
            mRouteOverlay.setStartIconRes(startResId);
        }
        if (endResId != 0) {
            mRouteOverlay.setEndIconRes(endResId);
        }
        mRouteOverlay.addToMap();
        // zoomToSpan runs after addToMap so the camera fits the route that was just drawn.
        mRouteOverlay.zoomToSpan();
    }
}
