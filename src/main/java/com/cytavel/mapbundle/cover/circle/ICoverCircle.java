/*
 * A circular cover item with a movable centre, a settable radius and a point-inside test.
 */
package com.cytavel.mapbundle.cover.circle;

import com.amap.api.maps.model.LatLng;
import com.cytavel.mapbundle.cover.ICoverItem;

public interface ICoverCircle extends ICoverItem {
    boolean contains(LatLng center);

    void setCenter(LatLng center);

    void setRadius(double radius);
}
