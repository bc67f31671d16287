package com.cytavel.map.navigator.model;

import java.io.Serializable;

/**
 * A point of a navigation: its end, a waypoint or a point of the planned route.
 */
public class HLNaviLocation implements Serializable {
    private double lat;
    private double lng;

    public HLNaviLocation() {
    }

    public HLNaviLocation(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() { return lat; }
    public void setLat(double lat) { this.lat = lat; }
    public double getLng() { return lng; }
    public void setLng(double lng) { this.lng = lng; }
}
