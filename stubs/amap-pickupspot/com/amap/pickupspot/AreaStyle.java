package com.amap.pickupspot;

/**
 * Stand-in for the AMap pickup-spot SDK's area style (the SDK is not served by any registry): the
 * fill colour, stroke colour and stroke width (pixels) that a pickup area's polygon is drawn with.
 */
public class AreaStyle {
    private final int fillColor;
    private final int strokeColor;
    private final int strokeWidth;

    public AreaStyle(int fillColor, int strokeColor, int strokeWidth) {
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }
}
