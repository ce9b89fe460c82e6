/*
 * Measures ground distance between two coordinates with the haversine formula on a sphere of
 * radius 6378137 m.
 */
package com.cytavel.map.maps;

import com.cytavel.map.maps.model.LatLng;

/**
 * Distance helpers of the map wrapper.
 */
public final class HLMapUtils {

    private static final double EARTH_RADIUS = 6378137d;

    private HLMapUtils() {
    }

    /** Great-circle distance in metres; -1 when a point is missing. */
    public static float calculateLineDistance(LatLng start, LatLng end) {
        if (start == null || end == null) return -1f;
        double lat1 = Math.toRadians(start.latitude);
        double lat2 = Math.toRadians(end.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(end.longitude - start.longitude);
        // a is the haversine of the central angle. Math.min keeps asin defined when rounding
        // pushes sqrt(a) just above 1. Example: one degree of longitude along the equator gives
        // about 111319 m.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (float) (2 * EARTH_RADIUS * Math.asin(Math.min(1d, Math.sqrt(a))));
    }
}
