/*
 * A map circle whose fields are copied from CircleOptions once, at construction, so changing the
 * options afterwards does not change the circle. Visibility and z-index go through Overlay's
 * setters. Centre and radius can change later, but colours and stroke only at construction.
 */
package com.cytavel.map.maps.model;

/**
 * A circle on the map wrapper (radius in metres).
 */
public final class Circle extends Overlay {

    private LatLng center;
    private double radius;
    private int fillColor;
    private int strokeColor;
    private float strokeWidth;

    public Circle(Host host, CircleOptions options) {
        super(host, "Circle");
        center = options.center;
        radius = options.radius;
        fillColor = options.fillColor;
        strokeColor = options.strokeColor;
        strokeWidth = options.strokeWidth;
        setVisible(options.visible);
        setZIndex(options.zIndex);
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        // Only the stored value changes; nothing is checked or passed to the map.
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
