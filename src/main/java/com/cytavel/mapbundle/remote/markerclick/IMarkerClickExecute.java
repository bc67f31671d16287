package com.cytavel.mapbundle.remote.markerclick;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.cytavel.mapbundle.cover.marker.MarkerItem;
import com.cytavel.mapbundle.remote.IMapExecute;
import com.cytavel.mapbundle.remote.IMarkerClickListener;

/**
 * Marker selection and the ride or walk route drawn to the selected marker.
 */
public interface IMarkerClickExecute {
    void init(Context context, AMap map);

    void clear();

    void setViewListener(IMapExecute.OnMapExecuteViewListener listener);

    void setMarkerClickListener(IMarkerClickListener listener);

    void searchRideRoute(LatLonPoint start, LatLonPoint end, OnRouteSearchOverlayListener listener);

    void searchRideRouteToPoint(double latitude, double longitude, OnRouteSearchOverlayListener listener);

    void searchRideRouteWithStyle(LatLonPoint start, LatLonPoint end, int startResId, int endResId, OnRouteSearchOverlayListener listener);

    void searchWalkRoute(LatLonPoint start, LatLonPoint end, OnRouteSearchOverlayListener listener);

    void searchWalkRouteToPoint(double latitude, double longitude, OnRouteSearchOverlayListener listener);

    /** True when the marker was already the selected one. */
    boolean updateSelectedMarker(MarkerItem marker);

    void selectMarker(MarkerItem marker);

    /** Duration in minutes and distance in metres of the drawn route. */
    interface OnRouteSearchOverlayListener {
        void onRouteSearched(String duration, String distance);
    }
}
