/*
 * Holds a drive route request that is serializable. Every field is read and written only through a
 * plain getter and setter. The string fields start empty, the source type defaults to
 * "drive_route_query_type_gd", mode is 0, drawTmc is false and the way point list starts as an
 * empty list, so a caller sets only what it needs.
 */
package com.cytavel.map.model.route;

import com.cytavel.map.model.base.HLLatLonPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A drive route request. routeQueryType picks the source ("drive_route_query_type_gd" or
 * "drive_route_query_type_hello"); driveRouteId names a route the web service planned before.
 */
public class HLDriveRouteQuery implements Serializable {
    private String appKey = "";
    private String secretKey = "";
    private String routeQueryType = "drive_route_query_type_gd";
    /**
     * fromPoint and toPoint have no default and stay null until they are set; nothing in this
     * class checks them.
     */
    private HLLatLonPoint fromPoint;
    private HLLatLonPoint toPoint;
    /**
     * The list starts empty, not null, but setPassedPoints stores whatever it is given, null
     * included. getPassedPoints returns that same list, so adding to it changes this query.
     */
    private List<HLLatLonPoint> passedPoints = new ArrayList<>();
    private int mode;
    private String plateNumber = "";
    private String startPoiId = "";
    private String endPoiId = "";
    private boolean drawTmc;
    private String driveRouteId = "";

    public String getAppKey() { return appKey; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    public String getSecretKey() { return secretKey; }
    public void setSecretKey(String secretKey) { this.secretKey = secretKey; }
    public String getRouteQueryType() { return routeQueryType; }
    public void setRouteQueryType(String routeQueryType) { this.routeQueryType = routeQueryType; }
    public HLLatLonPoint getFromPoint() { return fromPoint; }
    public void setFromPoint(HLLatLonPoint fromPoint) { this.fromPoint = fromPoint; }
    public HLLatLonPoint getToPoint() { return toPoint; }
    public void setToPoint(HLLatLonPoint toPoint) { this.toPoint = toPoint; }
    /**
     * The getter hands out the stored list itself, not a copy.
     */
    public List<HLLatLonPoint> getPassedPoints() { return passedPoints; }
    public void setPassedPoints(List<HLLatLonPoint> passedPoints) { this.passedPoints = passedPoints; }
    public int getMode() { return mode; }
    public void setMode(int mode) { this.mode = mode; }
    public String getPlateNumber() { return plateNumber; }
    public void setPlateNumber(String plateNumber) { this.plateNumber = plateNumber; }
    public String getStartPoiId() { return startPoiId; }
    public void setStartPoiId(String startPoiId) { this.startPoiId = startPoiId; }
    public String getEndPoiId() { return endPoiId; }
    public void setEndPoiId(String endPoiId) { this.endPoiId = endPoiId; }
    public boolean getDrawTmc() { return drawTmc; }
    public void setDrawTmc(boolean drawTmc) { this.drawTmc = drawTmc; }
    public String getDriveRouteId() { return driveRouteId; }
    public void setDriveRouteId(String driveRouteId) { this.driveRouteId = driveRouteId; }
}
