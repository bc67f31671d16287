/*
 * Handles marker selection and route drawing after a marker click. init must run before any
 * search, because it supplies the context and map that the callbacks and the camera fallback use.
 * Each search first clears the earlier route of its kind. It then installs a fresh callback that
 * passes duration and distance to the caller's listener, and finally asks the presenter to search.
 * markerItem holds the one selected marker, and clear resets that marker and removes both routes
 * and their callbacks.
 */
package com.cytavel.mapbundle.remote.markerclick;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.cytavel.majia.R;
import com.cytavel.mapbundle.cover.CoverCache;
import com.cytavel.mapbundle.cover.marker.MarkerItem;
import com.cytavel.mapbundle.overlay.callback.AbstractRideRouteCallback;
import com.cytavel.mapbundle.overlay.callback.AbstractWalkRouteCallback;
import com.cytavel.mapbundle.overlay.callback.DefaultRideRouteCallbcak;
import com.cytavel.mapbundle.overlay.callback.DefaultWalkRouteCallback;
import com.cytavel.mapbundle.overlay.presenter.RouteOverlayPresenter;
import com.cytavel.mapbundle.overlay.presenter.RouteOverlayPresenterImpl;
import com.cytavel.mapbundle.remote.IMapExecute;
import com.cytavel.mapbundle.remote.IMarkerClickListener;

public abstract class MarkerClickExecuteImpl implements IMarkerClickExecute {

    protected Context context;

    protected AMap map;

    protected CoverCache coverCache;

    protected IMapExecute.OnMapExecuteViewListener viewListener;

    protected IMarkerClickListener markerClickListener;

    protected RouteOverlayPresenter routeOverlayPresenter;

    /**
     * The currently selected marker, or null when nothing is selected.
     */
    protected MarkerItem markerItem;

    public MarkerClickExecuteImpl(CoverCache coverCache) {
        this.coverCache = coverCache;
        // The presenter is built here but has no context until init calls its init.
        routeOverlayPresenter = new RouteOverlayPresenterImpl();
    }

    @Override
    public void clear() {
        if (markerItem != null) {
            markerItem.showNormal();
            markerItem = null;
        }
        if (routeOverlayPresenter != null) {
            routeOverlayPresenter.clearWalkRoute();
            routeOverlayPresenter.clearRideRoute();
            routeOverlayPresenter.setRideRouteCallback((AbstractRideRouteCallback) null);
            routeOverlayPresenter.setWalkRouteCallback((AbstractWalkRouteCallback) null);
        }
    }

    @Override
    public void init(Context context, AMap map) {
        this.context = context;
        this.map = map;
        // The presenter needs the context before any route search runs through it.
        routeOverlayPresenter.init(context);
    }

    @Override
    public void setViewListener(IMapExecute.OnMapExecuteViewListener listener) {
        this.viewListener = listener;
    }

    @Override
    public void setMarkerClickListener(IMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    @Override
    public void searchRideRoute(LatLonPoint start, final LatLonPoint end, final OnRouteSearchOverlayListener listener) {
        // A missing destination returns silently, and the listener is never called.
        if (end == null) {
            return;
        }
        // The old ride route is cleared before the new callback replaces the one that owns it.
        routeOverlayPresenter.clearRideRoute();
        // route_none is the start icon, and 0 for the end keeps the overlay's default end icon.
        routeOverlayPresenter.setRideRouteCallback(new DefaultRideRouteCallbcak(context, map, R.drawable.route_none, 0) {
            @Override
            protected void callback(String duration, String distance) {
                if (listener != null) {
                    listener.onRouteSearched(duration, distance);
                }
            }
        });
        // no start given: use the current camera target
        if (start == null) {
            // The camera target is the map's centre point, so map must already be set by init.
            LatLng latLng = map.getCameraPosition().target;
            start = new LatLonPoint(latLng.latitude, latLng.longitude);
        }
        routeOverlayPresenter.searchRideRoute(start, end);
    }

    @Override
    public void searchRideRouteToPoint(double latitude, double longitude, final OnRouteSearchOverlayListener listener) {
        // Passing null as start makes searchRideRoute begin at the current camera target.
        searchRideRoute(null, new LatLonPoint(latitude, longitude), listener);
    }

    @Override
    public void searchRideRouteWithStyle(LatLonPoint start, final LatLonPoint end, final int startResId, final int endResId, final OnRouteSearchOverlayListener listener) {
        // This method does not check end for null and does not replace a null start with the
        // camera target, so both points go to the presenter unchanged.
        if (routeOverlayPresenter != null) {
            routeOverlayPresenter.clearRideRoute();
            routeOverlayPresenter.setRideRouteCallback(new DefaultRideRouteCallbcak(context, map, startResId, endResId) {
                @Override
                protected void callback(String duration, String distance) {
                    if (listener != null) {
                        listener.onRouteSearched(duration, distance);
                    }
                }
            });
            routeOverlayPresenter.searchRideRoute(start, end);
        }
    }

    @Override
    public void searchWalkRoute(LatLonPoint start, final LatLonPoint end, final OnRouteSearchOverlayListener listener) {
        if (end == null) {
            return;
        }
        routeOverlayPresenter.clearWalkRoute();
        // The two-argument constructor is used, so walking routes get no custom start or end
        // icons.
        routeOverlayPresenter.setWalkRouteCallback(new DefaultWalkRouteCallback(context, map) {
            @Override
            protected void callback(String duration, String distance) {
                if (listener != null) {
                    listener.onRouteSearched(duration, distance);
                }
            }
        });
        // no start given: use the current camera target
        if (start == null) {
            // The same camera-centre fallback as in searchRideRoute, with the same need for init
            // to have run first.
            LatLng latLng = map.getCameraPosition().target;
            start = new LatLonPoint(latLng.latitude, latLng.longitude);
        }
        routeOverlayPresenter.searchWalkRoute(start, end);
    }

    @Override
    public void searchWalkRouteToPoint(double latitude, double longitude, final OnRouteSearchOverlayListener listener) {
        searchWalkRoute(null, new LatLonPoint(latitude, longitude), listener);
    }

    //选中Marker
    @Override
    public boolean updateSelectedMarker(MarkerItem marker) {
        // Choosing the marker that is already selected returns true and changes nothing, while
        // false means the selection moved; marker must not be null.
        if (marker.equals(markerItem)) {
            return true;
        }
        // The new marker is highlighted before the old one is reset, and both go through refresh
        // or showNormal.
        marker.showAlert();
        marker.refresh();
        //取消上次选中的Marker
        if (markerItem != null) {
            markerItem.showNormal();
        }
        markerItem = marker;
        return false;
    }

    @Override
    public void selectMarker(MarkerItem marker) {
        if (marker == null) {
            return;
        }
        // The previous marker is reset only when it differs, so selecting the same marker again
        // does not undo its own state.
        if (markerItem != null && !marker.equals(markerItem)) {
            markerItem.showNormal();
        }
        // The marker is first shown in its normal look, then given state 3 and refreshed, and the
        // order matters because refresh applies the state that was just set.
        marker.showNormal();
        marker.setState(3);
        marker.refresh();
        this.markerItem = marker;
    }
}
