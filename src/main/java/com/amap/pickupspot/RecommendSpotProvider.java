/*
 * Base class for spot sources that return a full RecommendSpotResult from createResult. Its
 * getRecommendSpots always returns null.
 */
package com.amap.pickupspot;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public abstract class RecommendSpotProvider implements RecommendSpotSource {
    @Override
    public List<RecommendSpotInfo> getRecommendSpots(LatLng latLng) {
        return null;
    }

    public abstract RecommendSpotResult createResult(LatLng latLng);
}
