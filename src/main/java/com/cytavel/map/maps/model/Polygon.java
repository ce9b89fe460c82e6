/*
 * Filled-shape overlay whose vertex list is copied from PolygonOptions at construction, with null
 * entries dropped. After construction, edits to the options do not reach it. setPoints replaces
 * the contents of the list in place. contains tests a point against the current vertices using the
 * even-odd ray crossing rule.
 */
package com.cytavel.map.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A filled shape on the map wrapper.
 */
public final class Polygon extends Overlay {

    /**
     * The list object never changes and getPoints hands out this same list, so a caller who edits
     * it edits the polygon.
     */
    private final List<LatLng> points;
    private float strokeWidth;
    private int strokeColor;
    private int fillColor;

    public Polygon(Host host, PolygonOptions options) {
        super(host, "Polygon");
        points = new ArrayList<>();
        // Null entries are dropped here because contains reads latitude and longitude off every
        // vertex.
        for (LatLng p : options.points) {
            if (p != null) points.add(p);
        }
        strokeWidth = options.strokeWidth;
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
        setVisible(options.visible);
        setZIndex(options.zIndex);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> list) {
        // Copying first keeps the call working when the caller passes this polygon's own list from
        // getPoints, since clearing would otherwise empty the source as well. A null list leaves
        // no points.
        List<LatLng> copy = list != null ? new ArrayList<>(list) : null;
        points.clear();
        if (copy != null) points.addAll(copy);
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    /** Ray casting over the vertices (longitude as x, latitude as y). */
    public boolean contains(LatLng point) {
        // Fewer than three vertices enclose no area, so the answer is false.
        if (point == null || points.size() < 3) return false;
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            LatLng a = points.get(i);
            LatLng b = points.get(j);
            // Counts the edges crossed by a ray from the point toward larger longitude, where an
            // odd count means inside. The first test keeps only edges whose ends lie on opposite
            // sides of the point's latitude, which also rules out a zero divisor. E.g. for the
            // square (0,0), (0,10), (10,10), (10,0) and the point (5,5), only the edges at
            // longitude 0 and 10 straddle latitude 5, and only the one at 10 lies to the right, so
            // there is one crossing and the result is true.
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)
                    && point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude)
                    / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }
}
