/*
 * A mutable latitude and longitude pair. Both values stay 0.0 until they are set, and nothing
 * checks that they fall in a valid range.
 */
package com.cytavel.fmap.protocol.map.common.bean;

/**
 * A coordinate handed to the page or Flutter side (map click, camera target, polygon points).
 */
public class HBLatLng {

    private double latitude;

    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
