/*
 * Base for circle overlays. It holds the map, center and radius set by callers and draws the
 * circle once, using CircleOptions supplied by the subclass. The drawn Circle stays in its field
 * until remove() clears it, so a later draw() adds a fresh circle.
 */
package com.cytavel.mapbundle.cover.circle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.cytavel.mapbundle.cover.data.PositionData;

/**
 * 圆
 */
public abstract class CoverCircleItem implements ICoverCircle {
    protected AMap map;
    protected Circle circle;
    /**
     * Default id, used until a subclass or setId replaces it.
     */
    protected String id = "Circle";
    protected LatLng center;
    protected double radius;
    private Object tag;
    @Override
    public void setPositions(PositionData[] positions) {
        // 实现类重写
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setMap(AMap map) {
        this.map = map;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public Object getTag() {
        return this.tag;
    }

    @Override
    public void refresh() {
        // 实现类重写
    }

    @Override
    public boolean contains(LatLng center){
        // A circle that has not been drawn, or has been removed, contains no point.
        if(circle!=null){
            return circle.contains(center);
        }
        return false;
    }

    @Override
    public void setCenter(LatLng center){
        this.center = center;
    }

    @Override
    public void setRadius(double radius) {
        this.radius = radius;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void draw() {
        // Once the circle is drawn, later draw() calls add nothing. A center or radius set
        // afterwards reaches the map only after remove() and draw(), or through a subclass
        // override.
        if (circle == null) {
            if (map == null) {
                throw new RuntimeException("call draw before you need to call init");
            }
            CircleOptions options = createOptions();
            options.center(center);
            options.radius(radius);
            circle = map.addCircle(options);
        }
    }

    /**
     * 实现类实现
     */
    protected abstract CircleOptions createOptions();

    @Override
    public boolean remove() {
        if (circle != null) {
            circle.remove();
            circle = null;
            return true;
        }
        // Returns false when nothing is on the map, so CoverCache keeps an undrawn circle in its
        // cache.
        return false;
    }


}
