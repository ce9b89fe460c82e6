/*
 * Line overlay that copies its points, width and color from PolylineOptions at construction. It
 * also keeps a reference to those options, which getOptions returns. Unlike Polygon, the copied
 * points keep any null entries.
 */
package com.cytavel.map.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line on the map wrapper.
 */
public final class Polyline extends Overlay {

    private final List<LatLng> points;
    private float width;
    private int color;
    /**
     * The options object itself is kept, not copied, so later changes to it show through
     * getOptions but not in this line's points, width or color.
     */
    private final PolylineOptions options;

    public Polyline(Host host, PolylineOptions options) {
        super(host, "Polyline");
        this.options = options;
        this.points = new ArrayList<>(options.points);
        this.width = options.width;
        this.color = options.color;
        setVisible(options.visible);
        setZIndex(options.zIndex);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> list) {
        // Copying first means that passing this line's own list from getPoints is not cleared
        // together with its source; null leaves no points.
        List<LatLng> copy = list != null ? new ArrayList<>(list) : null;
        points.clear();
        if (copy != null) points.addAll(copy);
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public PolylineOptions getOptions() {
        return options;
    }
}
