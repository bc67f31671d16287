/*
 * Owns one RouteSearch, registered in init with this object as its listener. Ride and walk answers
 * are forwarded to whichever callback is set when each answer arrives. init must run before
 * searching: until it does, or when MapFactory returns null, searches are skipped silently. Bus
 * and drive answers are ignored. Clearing is delegated to the callbacks' clearOverlay, so it does
 * nothing when no callback is set.
 */
package com.cytavel.mapbundle.overlay.presenter;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.cytavel.mapbundle.base.MapFactory;
import com.cytavel.mapbundle.overlay.callback.AbstractRideRouteCallback;
import com.cytavel.mapbundle.overlay.callback.AbstractWalkRouteCallback;

public class RouteOverlayPresenterImpl implements RouteOverlayPresenter, RouteSearch.OnRouteSearchListener {
    /**
     * Null before init, or when MapFactory could not build a RouteSearch.
     */
    private RouteSearch routeSearch;
    private AbstractRideRouteCallback rideCallback;
    private AbstractWalkRouteCallback walkCallback;

    @Override
    public void init(Context context) {
        routeSearch = MapFactory.createRouteSearch(context);
        if (routeSearch != null) {
            routeSearch.setRouteSearchListener(this);
        }
    }

    @Override
    public void setRideRouteCallback(AbstractRideRouteCallback callback) {
        this.rideCallback = callback;
    }

    @Override
    public void setWalkRouteCallback(AbstractWalkRouteCallback callback) {
        this.walkCallback = callback;
    }

    @Override
    public void searchRideRoute(LatLonPoint start, LatLonPoint end) {
        if (routeSearch != null) {
            // The answer comes back later through onRideRouteSearched, not from this call.
            routeSearch.calculateRideRouteAsyn(new RouteSearch.RideRouteQuery(new RouteSearch.FromAndTo(start, end)));
        }
    }

    @Override
    public void searchWalkRoute(LatLonPoint start, LatLonPoint end) {
        if (routeSearch != null) {
            // The answer comes back later through onWalkRouteSearched.
            routeSearch.calculateWalkRouteAsyn(new RouteSearch.WalkRouteQuery(new RouteSearch.FromAndTo(start, end)));
        }
    }

    @Override
    public void clearRideRoute() {
        if (rideCallback != null) {
            rideCallback.clearOverlay();
        }
    }

    @Override
    public void clearWalkRoute() {
        if (walkCallback != null) {
            walkCallback.clearOverlay();
        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
        if (rideCallback != null) {
            rideCallback.onRouteSearched(result, errorCode);
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
        if (walkCallback != null) {
            walkCallback.onRouteSearched(result, errorCode);
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
    }
}
