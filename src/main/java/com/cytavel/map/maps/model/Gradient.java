/*
 * Pairs each colour with the intensity at which it begins; the constructor rejects null, empty or
 * mismatched arrays with IllegalArgumentException.
 */
package com.cytavel.map.maps.model;

/**
 * Heat-map colours and the intensity (0..1) at which each one starts.
 */
public final class Gradient {

    private final int[] colors;

    private final float[] startPoints;

    public Gradient(int[] colors, float[] startPoints) {
        if (colors == null || startPoints == null || colors.length != startPoints.length || colors.length == 0) {
            throw new IllegalArgumentException("colors and startPoints must be non-empty and of the same length");
        }
        // The arrays are stored and returned as given, not copied, so later writes to them change
        // the gradient.
        this.colors = colors;
        this.startPoints = startPoints;
    }

    public int[] getColors() {
        return colors;
    }

    public float[] getStartPoints() {
        return startPoints;
    }
}
