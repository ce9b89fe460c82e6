/*
 * Settable holder pairing a spot list with a custom area; the setters keep the given references as
 * they are.
 */
package com.amap.pickupspot;

import java.util.List;

public class RecommendSpotResult {
    private List<RecommendSpotInfo> mSpots;
    private CustomRecommendSpotArea mCustomArea;

    public List<RecommendSpotInfo> getSpots() {
        return mSpots;
    }

    public void setSpots(List<RecommendSpotInfo> spots) {
        this.mSpots = spots;
    }

    public CustomRecommendSpotArea getCustomArea() {
        return mCustomArea;
    }

    public void setCustomArea(CustomRecommendSpotArea customArea) {
        this.mCustomArea = customArea;
    }
}
