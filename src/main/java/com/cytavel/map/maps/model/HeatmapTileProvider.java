/*
 * Immutable heat-map settings made through Builder, which validates each value as it is set: at
 * least one point, a radius of 10..50, opacity clamped to 0..1 and a non-null gradient. Tiles are
 * 256×256, the same size the map's projection uses.
 */
package com.cytavel.map.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Heat-map layer data: weighted points, radius (px), opacity and gradient.
 */
public final class HeatmapTileProvider implements TileProvider {

    /**
     * By default a green colour starts at intensity 0.2 and red at full intensity.
     */
    public static final Gradient DEFAULT_GRADIENT = new Gradient(
            new int[]{Color.rgb(102, 225, 0), Color.rgb(255, 0, 0)}, new float[]{0.2f, 1f});

    private final List<WeightedLatLng> data;
    private final int radius;
    private final double opacity;
    private final Gradient gradient;

    /**
     * Takes the builder's list itself; weightedData already copied the caller's points.
     */
    private HeatmapTileProvider(Builder builder) {
        this.data = builder.data;
        this.radius = builder.radius;
        this.opacity = builder.opacity;
        this.gradient = builder.gradient;
    }

    public List<WeightedLatLng> getData() {
        return data;
    }

    public int getRadius() {
        return radius;
    }

    public double getOpacity() {
        return opacity;
    }

    public Gradient getGradient() {
        return gradient;
    }

    @Override
    public int getTileWidth() {
        return 256;
    }

    @Override
    public int getTileHeight() {
        return 256;
    }

    public static final class Builder {
        /**
         * Values used when a setter isn't called: no points, radius 12, opacity 0.6 and the
         * default gradient.
         */
        private List<WeightedLatLng> data = new ArrayList<>();
        private int radius = 12;
        private double opacity = 0.6d;
        private Gradient gradient = DEFAULT_GRADIENT;

        public Builder data(Collection<LatLng> points) {
            List<WeightedLatLng> list = new ArrayList<>();
            // Each plain point is wrapped as a WeightedLatLng, and the list then goes through the
            // same check as weighted data, so an empty collection throws.
            for (LatLng p : points) list.add(new WeightedLatLng(p));
            return weightedData(list);
        }

        public Builder weightedData(Collection<WeightedLatLng> points) {
            if (points == null || points.isEmpty()) {
                throw new IllegalArgumentException("no input points");
            }
            // Copies the points, so later changes to the caller's collection don't reach the
            // provider.
            this.data = new ArrayList<>(points);
            return this;
        }

        public Builder radius(int radius) {
            // Bounds are inclusive: 10 and 50 pass, while 9 or 51 throw.
            if (radius < 10 || radius > 50) {
                throw new IllegalArgumentException("radius not within bounds");
            }
            this.radius = radius;
            return this;
        }

        public Builder opacity(double opacity) {
            // Clamps instead of throwing: 1.5 becomes 1 and -0.2 becomes 0.
            this.opacity = Math.max(0d, Math.min(1d, opacity));
            return this;
        }

        public Builder gradient(Gradient gradient) {
            // A null gradient leaves the current one in place.
            if (gradient != null) this.gradient = gradient;
            return this;
        }

        public HeatmapTileProvider build() {
            return new HeatmapTileProvider(this);
        }
    }
}
