/*
 * onRouteSearched passes a ride answer on to resolveRouteResult only when it succeeded and has at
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
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.cytavel.mapbundle.overlay.RouteOverlay;

/**
 * Draws the first path of a ride route answer and reports its duration (minutes) and distance (m).
 */
public abstract class AbstractRideRouteCallback<E extends RouteOverlay> extends AbstractRouteCallback<RideRouteResult, E> {
    /**
     * Icon resources for the two route ends. They stay 0 when the two-argument constructor is
     * used.
     */
    protected Context mContext;
    protected AMap aMap;
    protected int startResId;
    protected int endResId;

    public AbstractRideRouteCallback(Context context, AMap aMap) {
        this.mContext = context;
        this.aMap = aMap;
    }

    public AbstractRideRouteCallback(Context context, AMap aMap, int startResId, int endResId) {
        this(context, aMap);
        this.startResId = startResId;
        this.endResId = endResId;
    }

    protected abstract void createRouteOverlay(RidePath path, LatLonPoint start, LatLonPoint end);

    protected abstract void callback(String duration, String distance);

    @Override
    public void onRouteSearched(RideRouteResult result, int errorCode) {
        // The checks run in this order, so getPaths() is never called on a null result, and get(0)
        // below always finds an element.
        if (errorCode == AMapException.CODE_AMAP_SUCCESS && result != null
                && result.getPaths() != null && !result.getPaths().isEmpty()) {
            resolveRouteResult(result);
        }
    }

    @Override
    protected void resolveRouteResult(RideRouteResult result) {
        RidePath path = result.getPaths().get(0);
        createRouteOverlay(path, result.getStartPos(), result.getTargetPos());
        // The numbers are sent as decimal text; for example, a duration of 12 becomes "12".
        callback(String.valueOf(getDuration(path)), String.valueOf(getDistance(path)));
    }
}
