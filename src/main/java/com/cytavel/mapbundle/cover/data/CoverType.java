/*
 * Names the four map cover kinds as string constants and wraps one in an immutable value. Each
 * factory call builds a new instance, so compare getType() strings, not references.
 */
package com.cytavel.mapbundle.cover.data;

/**
 * 地图覆盖物类型
 */
public class CoverType {
    public static final String MARKER = "cover.marker";
    public static final String POLYGON = "cover.polygon";
    public static final String POLYLINE = "cover.polyline";
    public static final String CIRCLE = "cover.circle";
    private String type;

    /**
     * The constructor is private, so instances come only from the four factories below.
     */
    private CoverType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public static CoverType newMarker() {
        return new CoverType(MARKER);
    }

    public static CoverType newPolygon() {
        return new CoverType(POLYGON);
    }

    public static CoverType newPolyline() {
        return new CoverType(POLYLINE);
    }

    public static CoverType newCircle() {
        return new CoverType(CIRCLE);
    }

}
