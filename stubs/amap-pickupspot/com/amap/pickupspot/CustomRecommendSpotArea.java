package com.amap.pickupspot;

/**
 * Stand-in for the AMap pickup-spot SDK's custom area of a spot result (the SDK is not served by any
 * registry); it carries the area it describes.
 */
public class CustomRecommendSpotArea {
    private AreaInfo area;

    public AreaInfo getArea() {
        return area;
    }

    public void setArea(AreaInfo area) {
        this.area = area;
    }
}
