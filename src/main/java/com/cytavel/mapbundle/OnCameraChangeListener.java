package com.cytavel.mapbundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;

/**
 * Camera moves of the map a MapManager wraps, with that map.
 */
public interface OnCameraChangeListener {
    void onCameraChange(AMap map, CameraPosition cameraPosition);

    void onCameraChangeFinish(AMap map, CameraPosition cameraPosition);
}
