package com.cytavel.mapbundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;

/**
 * Camera moves shared by the map screens.
 */
public class MapHelper {
    /**
     * Centres the camera on the point at the default zoom.
     */
    public static void moveCamera(double latitude, double longitude, AMap map) {
        if (map == null) {
            return;
        }
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), MapConfig.DEFAULT_ZOOM));
    }

    /**
     * A finger went down on the map: any running camera animation stops there.
     */
    public static void onMapTouchDown(AMap map) {
        if (map != null) {
            map.stopAnimation();
        }
    }
}
