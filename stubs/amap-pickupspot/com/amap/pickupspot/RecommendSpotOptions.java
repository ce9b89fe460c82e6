package com.amap.pickupspot;

import android.graphics.Color;

import com.amap.api.maps.model.BitmapDescriptor;

/**
 * Stand-in for the AMap pickup-spot SDK's display options (the SDK is not served by any registry):
 * the look of the spot markers, with the defaults RecommendSpot falls back to.
 */
public class RecommendSpotOptions {
    private int textColor = Color.BLACK;
    private int textStrokeColor = Color.WHITE;
    private int textStrokeWidth = 0;
    private float textSize = 12;
    private int circleRadius = 6;
    private int breatheCircleColor = Color.BLUE;
    private int maxBreatheCircleRadius = 20;
    private int maxAttachCircleRadius = 40;
    private BitmapDescriptor dotIcon;
    private boolean areaVisible;

    public int getTextColor() {
        return textColor;
    }

    public int getTextStrokeColor() {
        return textStrokeColor;
    }

    public int getTextStrokeWidth() {
        return textStrokeWidth;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getCircleRadius() {
        return circleRadius;
    }

    public int getBreatheCircleColor() {
        return breatheCircleColor;
    }

    public int getMaxBreatheCircleRadius() {
        return maxBreatheCircleRadius;
    }

    public int getMaxAttachCircleRadius() {
        return maxAttachCircleRadius;
    }

    public BitmapDescriptor getDotIcon() {
        return dotIcon;
    }

    public boolean isAreaVisible() {
        return areaVisible;
    }
}
