package com.cytavel.map.navigator.model;

import java.io.Serializable;

/** A navigation point (GCJ-02): where it is, its name and, when the caller knows it, its POI id. */
public class HelloNaviPoi implements Serializable {
    private double lat;
    private double lon;
    private String poiName;
    private String poiId;

    public HelloNaviPoi() {
    }

    public HelloNaviPoi(double lat, double lon, String poiName) {
        this.lat = lat;
        this.lon = lon;
        this.poiName = poiName;
    }

    public double getLat() { return lat; }

    public void setLat(double lat) { this.lat = lat; }

    public double getLon() { return lon; }

    public void setLon(double lon) { this.lon = lon; }

    public String getPoiName() { return poiName; }

    public void setPoiName(String poiName) { this.poiName = poiName; }

    public String getPoiId() { return poiId; }

    public void setPoiId(String poiId) { this.poiId = poiId; }
}
