/*
 * Base for a single route query on the AMap RouteSearch service, typed by the kind of result it
 * expects. The constructor registers the object as the service's listener, so replies from that
 * RouteSearch come here. Subclasses send the query in search() and process the reply in
 * handleResult. All four service callbacks pass into handleResult through a cast that type erasure
 * leaves unchecked, so a wrong result type shows up only where the subclass uses it.
 */
package com.cytavel.mapbundle.routesearch.inter;

import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.cytavel.mapbundle.routesearch.RouteSearchListener;
import com.cytavel.mapbundle.routesearch.entity.RouteSearchPoint;

public abstract class AbsRouteSearch<RESULT extends RouteResult> implements RouteSearch.OnRouteSearchListener {

    protected RouteSearch routeSearch;

    protected RouteSearchPoint startPoint;

    protected RouteSearchPoint endPoint;

    protected RouteSearchListener routeSearchListener;

    protected IRouteOperate routeOperate;

    public AbsRouteSearch(RouteSearch search, RouteSearchPoint start, RouteSearchPoint end) {
        this.routeSearch = search;
        this.startPoint = start;
        this.endPoint = end;
        // Registration happens in the constructor, so the search must exist before any reply can
        // arrive.
        this.routeSearch.setRouteSearchListener(this);
    }

    /**
     * This setter returns the raw type, so call setRouteOperate first when chaining to keep the
     * RESULT type.
     */
    public AbsRouteSearch setRouteSearchListener(RouteSearchListener listener) {
        this.routeSearchListener = listener;
        return this;
    }

    public AbsRouteSearch<RESULT> setRouteOperate(IRouteOperate operate) {
        this.routeOperate = operate;
        return this;
    }

    public abstract void search();

    /**
     * errorCode is the rCode passed on from the service unchanged.
     */
    public abstract void handleResult(RESULT result, int errorCode);

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {
        // Because of erasure this cast does not check at runtime, and the same holds for the three
        // callbacks below.
        handleResult(((RESULT) busRouteResult), rCode);
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int rCode) {
        handleResult(((RESULT) driveRouteResult), rCode);
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int rCode) {
        handleResult(((RESULT) rideRouteResult), rCode);
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {
        handleResult(((RESULT) walkRouteResult), rCode);
    }


}
