/*
 * Immutable heat-map point that pairs a LatLng with an intensity that is never negative.
 */
package com.cytavel.map.maps.model;

/**
 * A heat-map point with its intensity.
 */
public final class WeightedLatLng {

    public final LatLng latLng;

    public final double intensity;

    public WeightedLatLng(LatLng latLng, double intensity) {
        this.latLng = latLng;
        // A negative intensity becomes 1, the same as the one-argument constructor; NaN also fails
        // the test and becomes 1.
        this.intensity = intensity >= 0 ? intensity : 1d;
    }

    public WeightedLatLng(LatLng latLng) {
        this(latLng, 1d);
    }
}
