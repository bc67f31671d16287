/*
 * Draws a walk route. The polylines of all walk steps, in step order, become the middle of the
 * line that RouteOverlay draws between the start and end markers.
 */
package com.cytavel.mapbundle.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

import java.util.ArrayList;
import java.util.List;

public class WalkRouteOverlay extends RouteOverlay {
    private final WalkPath path;

    public WalkRouteOverlay(Context context, AMap aMap, WalkPath path, LatLonPoint start, LatLonPoint end) {
        super(context, aMap, start, end);
        this.path = path;
    }

    /**
     * A null path, step list or step polyline adds nothing. An empty result still gives a line
     * from start straight to end.
     */
    @Override
    protected List<LatLonPoint> pathPoints() {
        List<LatLonPoint> points = new ArrayList<>();
        if (path != null && path.getSteps() != null) {
            for (WalkStep step : path.getSteps()) {
                if (step.getPolyline() != null) points.addAll(step.getPolyline());
            }
        }
        return points;
    }
}
