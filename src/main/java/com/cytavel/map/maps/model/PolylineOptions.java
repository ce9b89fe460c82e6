/*
 * Fluent builder of line settings, where points are appended in call order and every style setter
 * returns this. Polyline's constructor reads the points, width, color, z index and visibility
 * straight from the package-private fields. The dotted-line, texture, color-list, gradient and
 * transparency settings stay in this object, which Polyline exposes through getOptions.
 */
package com.cytavel.map.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Settings of a line to add to the map wrapper.
 */
public final class PolylineOptions {

    final List<LatLng> points = new ArrayList<>();
    /**
     * Defaults are a width of 10, color 0xFF000000, z index 0, visible, no dotted line, no texture
     * and no gradient.
     */
    float width = 10f;
    int color = 0xFF000000;
    float zIndex;
    boolean visible = true;
    boolean dottedLine;
    /**
     * Starts at DottedLineType.DOTTED_LINE_TYPE_SQUARE; setDottedLineType accepts any int without
     * checking it.
     */
    int dottedLineType = DottedLineType.DOTTED_LINE_TYPE_SQUARE;
    boolean useTexture;
    BitmapDescriptor customTexture;
    /**
     * The list setters store the caller's list itself rather than a copy, so later changes to that
     * list show up here.
     */
    List<BitmapDescriptor> customTextureList;
    List<Integer> customTextureIndex;
    List<Integer> colorValues;
    boolean useGradient;
    /**
     * Starts at 1 and is stored without a range check.
     */
    float transparency = 1f;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions add(LatLng... more) {
        // Every element is added, nulls included.
        points.addAll(Arrays.asList(more));
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> more) {
        // A null iterable is ignored, and null elements are kept.
        if (more != null) for (LatLng p : more) points.add(p);
        return this;
    }

    public PolylineOptions setPoints(List<LatLng> list) {
        // Copying before clear keeps a call with this object's own getPoints list from emptying
        // its source. A null list leaves the points empty, because addAll ignores null.
        List<LatLng> copy = list != null ? new ArrayList<>(list) : null;
        points.clear();
        return addAll(copy);
    }

    public List<LatLng> getPoints() {
        // The live list; Polyline copies it at construction, so edits made after that reach only
        // these options.
        return points;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public float getWidth() {
        return width;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public int getColor() {
        return color;
    }

    public PolylineOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public PolylineOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public PolylineOptions setDottedLine(boolean dottedLine) {
        this.dottedLine = dottedLine;
        return this;
    }

    public boolean isDottedLine() {
        return dottedLine;
    }

    public PolylineOptions setDottedLineType(int type) {
        this.dottedLineType = type;
        return this;
    }

    public PolylineOptions setUseTexture(boolean useTexture) {
        this.useTexture = useTexture;
        return this;
    }

    public boolean isUseTexture() {
        return useTexture;
    }

    public PolylineOptions setCustomTexture(BitmapDescriptor texture) {
        this.customTexture = texture;
        return this;
    }

    public BitmapDescriptor getCustomTexture() {
        return customTexture;
    }

    public PolylineOptions setCustomTextureList(List<BitmapDescriptor> list) {
        this.customTextureList = list;
        return this;
    }

    public PolylineOptions setCustomTextureIndex(List<Integer> index) {
        this.customTextureIndex = index;
        return this;
    }

    public PolylineOptions colorValues(List<Integer> colors) {
        this.colorValues = colors;
        return this;
    }

    public PolylineOptions useGradient(boolean useGradient) {
        this.useGradient = useGradient;
        return this;
    }

    public PolylineOptions transparency(float transparency) {
        this.transparency = transparency;
        return this;
    }
}
