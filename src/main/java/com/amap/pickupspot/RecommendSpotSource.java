/*
 * Supplies recommended spot info for a map position.
 */
package com.amap.pickupspot;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public interface RecommendSpotSource {
    List<RecommendSpotInfo> getRecommendSpots(LatLng latLng);
}
