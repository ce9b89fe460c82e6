/*
 * Fluent builder of polygon settings, where vertices are appended in call order and the style
 * setters return this for chaining. Polygon's constructor reads the package-private fields
 * directly, copies the vertices and skips null ones.
 */
package com.cytavel.map.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Settings of a filled shape to add to the map wrapper.
 */
public final class PolygonOptions {

    final List<LatLng> points = new ArrayList<>();
    /**
     * Defaults are a stroke width of 10, the same color value for stroke and fill, visible and z
     * index 0.
     */
    float strokeWidth = 10f;
    int strokeColor = 0xFF000000;
    int fillColor = 0xFF000000;
    float zIndex;
    boolean visible = true;

    public PolygonOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolygonOptions add(LatLng... more) {
        // Nulls inside the array are kept here; Polygon's constructor drops them later.
        points.addAll(Arrays.asList(more));
        return this;
    }

    public PolygonOptions addAll(Iterable<LatLng> more) {
        // A null iterable is ignored instead of throwing, and null elements are kept.
        if (more != null) for (LatLng p : more) points.add(p);
        return this;
    }

    /**
     * Returns the live list, so edits made through it change these options.
     */
    public List<LatLng> getPoints() {
        return points;
    }

    public PolygonOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public PolygonOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public PolygonOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
