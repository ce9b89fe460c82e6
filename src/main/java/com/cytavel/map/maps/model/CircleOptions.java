/*
 * Fluent settings for a circle: each setter stores its value and returns this for chaining. The
 * fields are package-private so Circle reads them directly.
 */
package com.cytavel.map.maps.model;

/**
 * Settings of a circle to add to the map wrapper.
 */
public final class CircleOptions {

    LatLng center;
    double radius;
    /**
     * Defaults: opaque black fill and stroke, width 10, z-index 0, visible and no dashes. The
     * centre stays null and the radius 0 until set.
     */
    int fillColor = 0xFF000000;
    int strokeColor = 0xFF000000;
    float strokeWidth = 10f;
    float zIndex;
    boolean visible = true;
    int strokeDottedLineType = DottedLineType.DOTTED_LINE_TYPE_NONE;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        // Nothing is checked: any radius, including 0 or a negative value, is stored as given.
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public CircleOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public CircleOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public CircleOptions setStrokeDottedLineType(int type) {
        this.strokeDottedLineType = type;
        return this;
    }
}
