/*
 * A polyline cover item with a type string and its points, plus settable width, colour, icon,
 * dotted style and visibility.
 */
package com.cytavel.mapbundle.cover.polyline;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.cytavel.mapbundle.cover.ICoverItem;

import java.util.List;

public interface ICoverPolyline extends ICoverItem {
    void setType(String type);

    String getType();

    List<LatLng> getPoints();

    void setWidth(float width);

    void setColor(int color);

    void setIcon(BitmapDescriptor icon);

    void setDotted(boolean dottedLine);

    void setVisible(boolean visible);

    boolean isVisible();
}
