package com.amap.pickupspot;

import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for the AMap pickup-spot SDK's spot entity (the SDK is not served by any registry): a
 * recommended pickup spot's title, location and distance in metres.
 */
public class RecommendSpotInfo {
    public String title;
    public LatLng location;
    public int distance;

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RecommendSpotInfo)) return false;
        RecommendSpotInfo other = (RecommendSpotInfo) o;
        return java.util.Objects.equals(title, other.title) && java.util.Objects.equals(location, other.location);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(title, location);
    }
}
