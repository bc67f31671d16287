/*
 * Subclasses supply only the path's points. allPoints puts the start before them and the end after
 * them, and addToMap draws the line and markers from that one list. addToMap first removes
 * whatever it drew before, so calling it again replaces the overlay instead of adding a second
 * one. The style and icon setters take effect only on the next addToMap, not on a route already
 * drawn. zoomToSpan fits the camera to the same point list.
 */
package com.cytavel.mapbundle.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.cytavel.mapbundle.routesearch.entity.RouteStyleParams;

import java.util.ArrayList;
import java.util.List;

/**
 * A searched route on the map: a start marker, an end marker and the path's line.
 */
public abstract class RouteOverlay {
    protected final Context mContext;
    protected final AMap aMap;
    protected final LatLonPoint start;
    protected final LatLonPoint end;
    /**
     * 0 means no icon is set on the marker options, so the marker keeps AMap's default look.
     */
    protected int startIconRes;
    protected int endIconRes;
    /**
     * Opaque ARGB colour, the same default that WalkOverlayStyleManager starts with.
     */
    protected int lineColor = 0xFF0B82F1;
    protected float lineWidth = 18f;
    /**
     * Handles to what addToMap drew, kept so removeFromMap can take them off. They are null while
     * nothing is drawn.
     */
    private Marker startMarker;
    private Marker endMarker;
    private Polyline polyline;

    public RouteOverlay(Context context, AMap aMap, LatLonPoint start, LatLonPoint end) {
        this.mContext = context;
        this.aMap = aMap;
        this.start = start;
        this.end = end;
    }

    /** The route's points from start to end. */
    protected abstract List<LatLonPoint> pathPoints();

    public void setStartIconRes(int resId) {
        this.startIconRes = resId;
    }

    public void setEndIconRes(int resId) {
        this.endIconRes = resId;
    }

    public void setLineStyle(int color, float width) {
        this.lineColor = color;
        this.lineWidth = width;
    }

    /**
     * Only the colour and width are read, and params must not be null.
     */
    public void setRouteStyleParams(RouteStyleParams params) {
        setLineStyle(params.getLineColor(), params.getLineWidth());
    }

    /**
     * The order is start, then pathPoints() in order, then end, and a null start or end is left
     * out. For example, start, 3 path points and end give 5 entries.
     */
    private List<LatLng> allPoints() {
        List<LatLng> points = new ArrayList<>();
        if (start != null) points.add(new LatLng(start.getLatitude(), start.getLongitude()));
        for (LatLonPoint p : pathPoints()) {
            points.add(new LatLng(p.getLatitude(), p.getLongitude()));
        }
        if (end != null) points.add(new LatLng(end.getLatitude(), end.getLongitude()));
        return points;
    }

    public void addToMap() {
        // Removing first means repeated calls leave one line and at most two markers on the map.
        removeFromMap();
        List<LatLng> points = allPoints();
        polyline = aMap.addPolyline(new PolylineOptions().addAll(points).color(lineColor).width(lineWidth));
        if (start != null) {
            // With a non-null start, entry 0 is the start itself, because allPoints puts it first.
            MarkerOptions options = new MarkerOptions().position(points.get(0));
            if (startIconRes != 0) options.icon(BitmapDescriptorFactory.fromResource(startIconRes));
            startMarker = aMap.addMarker(options);
        }
        if (end != null) {
            // With a non-null end, the last entry is the end itself, because allPoints appends it
            // last.
            MarkerOptions options = new MarkerOptions().position(points.get(points.size() - 1));
            if (endIconRes != 0) options.icon(BitmapDescriptorFactory.fromResource(endIconRes));
            endMarker = aMap.addMarker(options);
        }
    }

    public void removeFromMap() {
        if (startMarker != null) startMarker.remove();
        if (endMarker != null) endMarker.remove();
        if (polyline != null) polyline.remove();
        startMarker = null;
        endMarker = null;
        polyline = null;
    }

    /** Moves the camera so the whole route shows. */
    public void zoomToSpan() {
        List<LatLng> points = allPoints();
        // The list is empty only when start, end and every path point are all missing, and then
        // the camera is left alone.
        if (points.isEmpty()) return;
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng p : points) builder.include(p);
        // 100 is the padding kept between the route's bounds and the map's edges.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
    }
}
