/*
 * Immutable holder of the four corner points of the shown map area plus a bounding rectangle. All
 * five values are stored as given, with nothing checking that they agree with one another or are
 * non-null.
 */
package com.cytavel.map.maps.model;

/**
 * The four corners of the part of the map that the view shows.
 */
public final class VisibleRegion {

    public final LatLng nearLeft;
    public final LatLng nearRight;
    public final LatLng farLeft;
    public final LatLng farRight;
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLng nearLeft, LatLng nearRight, LatLng farLeft, LatLng farRight, LatLngBounds latLngBounds) {
        this.nearLeft = nearLeft;
        this.nearRight = nearRight;
        this.farLeft = farLeft;
        this.farRight = farRight;
        this.latLngBounds = latLngBounds;
    }
}
