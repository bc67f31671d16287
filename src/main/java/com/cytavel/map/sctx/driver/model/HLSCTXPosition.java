package com.cytavel.map.sctx.driver.model;

import java.io.Serializable;

/**
 * A pick-up or drop-off point of a shared-trip order: where it is and which POI it names.
 */
public class HLSCTXPosition implements Serializable {
    private double lat;
    private double lng;
    private String poiId = "";
    private String poiType = "";
    private String shortAddress = "";

    public double getLat() { return lat; }
    public void setLat(double lat) { this.lat = lat; }
    public double getLng() { return lng; }
    public void setLng(double lng) { this.lng = lng; }
    public String getPoiId() { return poiId; }
    public void setPoiId(String poiId) { this.poiId = poiId; }
    public String getPoiType() { return poiType; }
    public void setPoiType(String poiType) { this.poiType = poiType; }
    public String getShortAddress() { return shortAddress; }
    public void setShortAddress(String shortAddress) { this.shortAddress = shortAddress; }
}
