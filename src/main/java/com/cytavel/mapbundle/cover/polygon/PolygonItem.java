/*
 * Base for map polygons that build their AMap polygon lazily from subclass options and forward
 * visibility, hit testing and point queries to it. draw adds the polygon once after setMap, and
 * remove takes it off the map so a later draw can add it again. Before draw, or after remove,
 * contains returns false and getPoints returns null.
 */
package com.cytavel.mapbundle.cover.polygon;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.cytavel.mapbundle.cover.IShowListener;
import com.cytavel.mapbundle.cover.data.PositionData;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Polygon base class
 */
public abstract class PolygonItem implements ICoverPolygon{

    protected PositionData[] positions;
    protected Polygon polygon;
    protected AMap map;
    protected IShowListener listener;
    protected String type = "Polygon";
    /**
     * Last requested visibility; isVisible reports it even while no polygon exists.
     */
    protected boolean visible = true;
    private Object tag;

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public abstract PolygonOptions buildOptions();

    @Override
    public void setPositions(PositionData[] positions){
        this.positions = positions;
    }

    @Override
    public void setMap(AMap map) {
        this.map = map;
    }

    /**
     * Converts positions in order into LatLng points for subclass options; a null array throws
     * NullPointerException with a message, and an empty one gives an empty list.
     */
    protected List<LatLng> buildPoints(){
        Objects.requireNonNull(positions, "polygon position data is null");
        List<LatLng> list = new ArrayList<>();
        for(int i = 0; i < positions.length; i ++){
            PositionData p = positions[i];
            list.add(new LatLng(p.lat, p.lng));
        }
        return list;
    }

    @Override
    public boolean contains(LatLng latLng) {
        if(polygon != null) return polygon.contains(latLng);
        return false;
    }

    @Override
    public void clearListener() {
        this.listener = null;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
        if(polygon != null){
            polygon.setVisible(visible);
        }
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setListener(IShowListener listener){
        this.listener = listener;
    }

    @Override
    public List<LatLng> getPoints() {
        if(polygon != null) return polygon.getPoints();
        return null;
    }

    @Override
    public void draw() {
        // Adds the polygon only once; repeated calls do nothing while it is on the map, and setMap
        // must have been called first or this throws.
        if(polygon == null){
            if(map == null) throw new RuntimeException("call draw before you need to call init");
            PolygonOptions options = buildOptions();
            polygon = map.addPolygon(options);
        }
    }

    @Override
    public boolean remove() {
        // Returns true only when a drawn polygon was actually removed; a second call returns
        // false.
        if(polygon != null){
            polygon.remove();
            polygon = null;
            return true;
        }
        return false;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public void setTag(Object tag){
        this.tag = tag;
    }

    @Override
    public String getType() {
        return type;
    }
}
