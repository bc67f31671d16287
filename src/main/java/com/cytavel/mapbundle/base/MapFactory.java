/*
 * Builds the map SDK objects the bundle needs through static methods. Each route manager and the
 * pickup-spot manager gets its own new HLMapPrivacyStatusListener. The location client, route
 * search and navigation creators catch failures, print the stack trace and return null, so callers
 * must check the result for null.
 */
package com.cytavel.mapbundle.base;

import android.content.Context;

import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.navi.AMapNavi;
import com.amap.api.services.route.RouteSearch;
import com.amap.pickupspot.RecommendSpotManager;
import com.amap.pickupspot.RecommendSpotOptions;
import com.amap.sctx.DriverRouteManager;
import com.amap.sctx.PassengerRouteManager;
import com.amap.sctx.RouteOverlayOptions;
import com.amap.sctx.SCTXNaviView;
import com.cytavel.mapbundle.userprivecy.HLMapPrivacyStatusListener;

public class MapFactory {
    public static AMapLocationClientOption createLocationOption(long interval) {

        AMapLocationClientOption option = new AMapLocationClientOption();
        // Asks for high-accuracy mode and repeats at the caller's interval.
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setInterval(interval);
        // setLocationProtocol is called on the class, so HTTPS applies to the location option
        // class as a whole, not just to this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);
        return option;
    }

    public static RecommendSpotManager createRecommendSpotManager(Context context, AMap aMap, RecommendSpotOptions spotOptions) {
        // Each manager gets its own new privacy listener; none is shared between managers.
        return new RecommendSpotManager(context, aMap, spotOptions, new HLMapPrivacyStatusListener());
    }

    public static DriverRouteManager createDriverRouteManager(Context context, AMap map, RouteOverlayOptions routeOverlayOptions) {
        return new DriverRouteManager(context, map, routeOverlayOptions,new HLMapPrivacyStatusListener());
    }

    public static DriverRouteManager createDriverRouteManager(Context context,SCTXNaviView naviView,RouteOverlayOptions routeOverlayOptions){
        // This DriverRouteManager constructor takes the options before the navi view, unlike the
        // AMap overload above.
        return new DriverRouteManager(context,routeOverlayOptions,naviView,new HLMapPrivacyStatusListener());
    }

    public static HLLocationClient createLocationClient(Context context) {
        try {
            // Any exception from the constructor is swallowed and becomes a null return.
            return new HLLocationClient(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static RouteSearch createRouteSearch(Context context) {
        try {
            // Same contract as createLocationClient: any construction failure gives null.
            return new RouteSearch(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static PassengerRouteManager createPassengerRouteManager(Context context, AMap map, RouteOverlayOptions routeOverlayOptions) {
        return new PassengerRouteManager(context, map, routeOverlayOptions, new HLMapPrivacyStatusListener());
    }
    public static AMapNavi createNavi(Context context){
        try {
            // Only AMapException is caught here; any other exception still reaches the caller.
            return AMapNavi.getInstance(context);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        return null;
    }
}
