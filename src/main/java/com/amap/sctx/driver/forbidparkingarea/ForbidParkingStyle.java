/*
 * Holds the look of no-parking overlays: line color, line texture, end-marker icon and line width,
 * each with a setter that returns this so calls can be chained.
 */
package com.amap.sctx.driver.forbidparkingarea;

import android.graphics.Color;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;

/**
 * 禁停区展示样式类
 */
public class ForbidParkingStyle {
    /**
     * The default is a red-orange with alpha 70 of 255, so the line is mostly see-through.
     */
    private int color = Color.argb(70, 250, 21, 0);
    private BitmapDescriptor texture = BitmapDescriptorFactory.fromAsset("amap_sctx_no_parking_texture.png");
    private BitmapDescriptor marker = BitmapDescriptorFactory.fromAsset("amap_sctx_no_parking_marker.png");
    /**
     * The width is in dp; ForbidParkingManager turns it into pixels with GeoUtils.dpToPx each time
     * it builds or restyles its polyline options.
     */
    private float width = 44;

    public int getColor() {
        return color;
    }
    public ForbidParkingStyle setColor(int color) {
        this.color = color;
        return this;
    }

    public BitmapDescriptor getTexture() {
        return texture;
    }
    public ForbidParkingStyle setTexture(BitmapDescriptor texture) {
        this.texture = texture;
        return this;
    }

    public BitmapDescriptor getMarker() {
        return marker;
    }
    public ForbidParkingStyle setMarker(BitmapDescriptor marker) {
        this.marker = marker;
        return this;
    }

    public float getWidth() {
        return width;
    }
    public ForbidParkingStyle setWidth(float width) {
        this.width = width;
        return this;
    }
}
