package com.cytavel.mapbundle.overlay.presenter;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.cytavel.mapbundle.overlay.callback.AbstractRideRouteCallback;
import com.cytavel.mapbundle.overlay.callback.AbstractWalkRouteCallback;

/**
 * Searches ride and walk routes and hands each answer to the callback set for it.
 */
public interface RouteOverlayPresenter {
    void init(Context context);

    void setRideRouteCallback(AbstractRideRouteCallback callback);

    void setWalkRouteCallback(AbstractWalkRouteCallback callback);

    void searchRideRoute(LatLonPoint start, LatLonPoint end);

    void searchWalkRoute(LatLonPoint start, LatLonPoint end);

    void clearRideRoute();

    void clearWalkRoute();
}
