/*
 * Base for route callbacks that each own at most one route overlay and read distance and duration
 * from an AMap Path. A subclass turns a search result into an overlay stored in mRouteOverlay.
 * clearOverlay removes that overlay from the map and drops the reference, so a second call does
 * nothing.
 */
package com.cytavel.mapbundle.overlay.callback;

import com.amap.api.services.route.Path;
import com.cytavel.mapbundle.overlay.RouteOverlay;

public abstract class AbstractRouteCallback<Result, E extends RouteOverlay> implements RouteCallback<Result> {

    protected final String TAG = this.getClass().getSimpleName();

    protected E mRouteOverlay;

    protected abstract void resolveRouteResult(Result result);

    public void clearOverlay() {
        if (mRouteOverlay != null) {
            mRouteOverlay.removeFromMap();
            mRouteOverlay = null;
        }
    }

    @Override
    public int getDistance(Path path) {
        // The cast to int drops the fraction, so 1234.9 metres becomes 1234.
        return (int) path.getDistance();
    }

    @Override
    public long getDuration(Path path) {
        return this.getDuration(path, 1);
    }

    /**
     * returnType 1: duration in minutes (rounded up), otherwise in seconds
     */
    @Override
    public long getDuration(Path path, int returnType) {
        long second = path.getDuration();
        if (returnType == 1) {
            // The division is in float and then rounded up, so any part of a minute counts as a
            // whole minute: 125 seconds gives 2.083, which becomes 3, and 0 seconds stays 0.
            return (long) Math.ceil(second / 60.0F);
        } else {
            return second;
        }
    }

}
