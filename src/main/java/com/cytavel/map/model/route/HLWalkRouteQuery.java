/*
 * Holds a walk route request that is serializable: the two keys, the source type (default
 * "walk_route_query_type_gd") and the two end points, each behind a plain getter and setter.
 */
package com.cytavel.map.model.route;

import com.cytavel.map.model.base.HLLatLonPoint;

import java.io.Serializable;

/**
 * A walk route request; routeQueryType "walk_route_query_type_gd" or "walk_route_query_type_hello".
 */
public class HLWalkRouteQuery implements Serializable {
    private String appKey = "";
    private String secretKey = "";
    private String routeQueryType = "walk_route_query_type_gd";
    /**
     * Both points start null, and nothing here checks that they are set before the query is used.
     */
    private HLLatLonPoint fromPoint;
    private HLLatLonPoint toPoint;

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
}
