/*
 * Base for map polylines that build their AMap polyline lazily from subclass options and pass
 * style and visibility changes to it. draw adds the line once after setMap; remove takes it off
 * the map and clears the reference so draw can add it again. Width, color and dotted style are
 * sent straight to the drawn line and not stored, while icon and visibility are kept in fields.
 */
package com.cytavel.mapbundle.cover.polyline;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.cytavel.mapbundle.cover.data.PositionData;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class PolylineItem implements ICoverPolyline{

    protected PositionData[] positions;
    protected Polyline polyline;
    /**
     * Private, so subclasses cannot read it; only draw uses it to add the line.
     */
    private AMap map;
    private Object tag;
    protected String type = "Polyline";
    /**
     * Stored by setIcon for subclasses to use when building options; changing it does not alter a
     * line already drawn.
     */
    protected BitmapDescriptor icon;
    protected boolean visible = true;

    public abstract PolylineOptions buildOptions();

    /**
     * Converts positions in order into LatLng points; a null array throws NullPointerException
     * with a message, an empty one gives an empty list.
     */
    protected List<LatLng> buildPoints(){
        Objects.requireNonNull(positions, "polyline position data is null");
        List<LatLng> list = new ArrayList<>();
        for(int i = 0; i < positions.length; i ++){
            PositionData p = positions[i];
            list.add(new LatLng(p.lat, p.lng));
        }
        return list;
    }

    @Override
    public List<LatLng> getPoints() {
        if(polyline != null) return polyline.getPoints();
        return null;
    }

    @Override
    public void setWidth(float width) {
        // Width, color and dotted changes do nothing before draw and are not replayed when the
        // line is later added.
        if(polyline != null) polyline.setWidth(width);
    }

    @Override
    public void setColor(int color){
        if(polyline!=null) polyline.setColor(color);
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void setMap(AMap map) {
        this.map = map;
    }


    @Override
    public void setIcon(BitmapDescriptor icon){
        this.icon = icon;
    }
    @Override
    public void setTag(Object tag){
        this.tag = tag;
    }

    @Override
    public void setDotted(boolean dottedLine) {
        if(polyline != null){
            polyline.setDottedLine(dottedLine);
        }
    }

    @Override
    public void setPositions(PositionData[] positions) {
        this.positions = positions;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
        if(polyline != null){
            polyline.setVisible(visible);
        }
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void draw() {
        // Only the very first call, or the first after a remove, adds a line; the map must be set
        // or this throws.
        if(polyline == null){
            if(map == null) throw new RuntimeException("call draw before you need to call init");
            PolylineOptions options = buildOptions();
            polyline = map.addPolyline(options);
        }
    }

    @Override
    public boolean remove() {
        // True only if a drawn line was removed; calling twice returns false the second time.
        if(polyline != null){
            polyline.remove();
            polyline = null;
            return true;
        }
        return false;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public String getType() {
        return type;
    }
}
