/*
 * Wraps the type string of a cover item. Instances come only from the four factory methods, and
 * each call creates a new object.
 */
package com.cytavel.mapbundle.cover.data;

/**
 * The kind of cover item CoverCache selects by ("cover.marker", "cover.polygon", ...).
 */
public class CoverType {
    /**
     * equals is not overridden, so two CoverType objects match only by comparing their getType()
     * strings, not the instances.
     */
    private final String type;

    private CoverType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public static CoverType coverMarker() {
        return new CoverType("cover.marker");
    }

    public static CoverType coverPolygon() {
        return new CoverType("cover.polygon");
    }

    public static CoverType coverPolyline() {
        return new CoverType("cover.polyline");
    }

    public static CoverType coverCircle() {
        return new CoverType("cover.circle");
    }
}
