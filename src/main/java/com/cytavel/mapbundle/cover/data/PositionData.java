package com.cytavel.mapbundle.cover.data;

/**
 * One map position of a cover item.
 */
public class PositionData {
    public double lat;
    public double lng;

    public PositionData(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
