/*
 * An immutable navigation point: coordinates in degrees plus a display name and POI id. All four
 * are set once in the constructor, and HelloMapNavigator reads them to build AMap points.
 */
package com.cytavel.map.navigator.model;

/**
 * A start or end point of a navigation.
 */
public class HelloNaviPoi {

    private final double latitude;
    private final double longitude;
    private final String name;
    private final String poiId;

    /**
     * Latitude comes before longitude; name and poiId are stored without null checks.
     */
    public HelloNaviPoi(double latitude, double longitude, String name, String poiId) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.poiId = poiId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getPoiId() {
        return poiId;
    }
}
