/*
 * onRouteSearched passes a walk answer on to resolveRouteResult only when it succeeded and has at
 * least one path. resolveRouteResult takes the first path and has the subclass build its overlay
 * from it, using the answer's start and target positions. It then reports the path's duration and
 * distance as strings. Failed or empty answers are dropped, and callback is not called for them.
 * getDuration and getDistance are inherited.
 */
package com.cytavel.mapbundle.overlay.callback;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.cytavel.mapbundle.overlay.RouteOverlay;

/**
 * Draws the first path of a walk route answer and reports its duration (minutes) and distance (m).
 */
public abstract class AbstractWalkRouteCallback<E extends RouteOverlay> extends AbstractRouteCallback<WalkRouteResult, E> {
    /**
     * Icon resources for the two route ends. They stay 0 when the two-argument constructor is
     * used.
     */
    protected Context mContext;
    protected AMap aMap;
    protected int startResId;
    protected int endResId;

    public AbstractWalkRouteCallback(Context context, AMap aMap) {
        this.mContext = context;
        this.aMap = aMap;
    }

    public AbstractWalkRouteCallback(Context context, AMap aMap, int startResId, int endResId) {
        this(context, aMap);
        this.startResId = startResId;
        this.endResId = endResId;
    }

    protected abstract void createRouteOverlay(WalkPath path, LatLonPoint start, LatLonPoint end);

    protected abstract void callback(String duration, String distance);

    @Override
    public void onRouteSearched(WalkRouteResult result, int errorCode) {
        // The checks run in this order, so getPaths() is never called on a null result, and get(0)
        // below always finds an element.
        if (errorCode == AMapException.CODE_AMAP_SUCCESS && result != null
                && result.getPaths() != null && !result.getPaths().isEmpty()) {
            resolveRouteResult(result);
        }
    }

    @Override
    protected void resolveRouteResult(WalkRouteResult result) {
        WalkPath path = result.getPaths().get(0);
        createRouteOverlay(path, result.getStartPos(), result.getTargetPos());
        // The numbers are sent as decimal text; for example, a distance of 850 becomes "850".
        callback(String.valueOf(getDuration(path)), String.valueOf(getDistance(path)));
    }
}
