package com.amap.pickupspot.request;

import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for the AMap pickup-spot SDK's spot request (the SDK is not served by any registry): up
 * to count spots within radius metres of point.
 */
public class RecommendRequest {
    public final LatLng point;
    public final int radius;
    public final int count;

    public RecommendRequest(LatLng point, int radius, int count) {
        this.point = point;
        this.radius = radius;
        this.count = count;
    }
}
