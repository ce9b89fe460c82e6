package com.amap.pickupspot.core.entity;

import com.amap.pickupspot.AreaInfo;
import com.amap.pickupspot.RecommendSpotInfo;

import java.util.List;

/**
 * Stand-in for the AMap pickup-spot SDK's area payload (the SDK is not served by any registry): the
 * spots of one selected area.
 */
public class SpotPayload {
    private final AreaInfo area;
    private final List<RecommendSpotInfo> spots;

    public SpotPayload(AreaInfo area, List<RecommendSpotInfo> spots) {
        this.area = area;
        this.spots = spots;
    }

    public AreaInfo getArea() {
        return area;
    }

    public List<RecommendSpotInfo> getSpots() {
        return spots;
    }
}
