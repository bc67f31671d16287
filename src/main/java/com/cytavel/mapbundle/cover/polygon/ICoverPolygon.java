/*
 * A polygon cover item with a type string, its points, visibility, a point-inside test, and a show
 * listener that can be set or cleared.
 */
package com.cytavel.mapbundle.cover.polygon;

import com.amap.api.maps.model.LatLng;
import com.cytavel.mapbundle.cover.ICoverItem;
import com.cytavel.mapbundle.cover.IShowListener;

import java.util.List;

public interface ICoverPolygon extends ICoverItem {
    void setType(String type);

    String getType();

    boolean contains(LatLng latLng);

    void clearListener();

    void setVisible(boolean visible);

    boolean isVisible();

    void setListener(IShowListener listener);

    List<LatLng> getPoints();
}
