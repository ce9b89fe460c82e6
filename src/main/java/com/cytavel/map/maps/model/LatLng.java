/*
 * Immutable geographic point whose constructor normalizes its input: latitude is clamped into
 * [-90, 90] and longitude is wrapped into [-180, 180). equals and hashCode both work on the
 * normalized values through Double, so they agree with each other.
 */
package com.cytavel.map.maps.model;

/**
 * A geographic point (GCJ-02 degrees) on the map wrapper.
 */
public final class LatLng {

    public final double latitude;

    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Latitude is clamped rather than wrapped, so 95 becomes 90; NaN passes through Math.min
        // and Math.max unchanged.
        this.latitude = Math.max(-90d, Math.min(90d, latitude));
        double lng = longitude;
        if (lng < -180d || lng >= 180d) {
            // Wraps by whole turns, e.g. 190 gives ((370 % 360) + 360) % 360 - 180 = -170, and
            // -190 gives ((-10 % 360) + 360) % 360 - 180 = 170; the added 360 undoes Java's
            // negative remainder, and 180 itself becomes -180.
            lng = ((lng + 180d) % 360d + 360d) % 360d - 180d;
        }
        this.longitude = lng;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LatLng)) return false;
        LatLng other = (LatLng) o;
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return Double.valueOf(latitude).hashCode() * 31 + Double.valueOf(longitude).hashCode();
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
