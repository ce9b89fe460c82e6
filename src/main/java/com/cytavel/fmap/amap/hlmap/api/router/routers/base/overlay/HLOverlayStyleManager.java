/*
 * Holds a single shared set of route line style values behind an eagerly created singleton:
 * colour, width, texture resource and whether the texture is used. The setters return the instance
 * so calls can be chained. Readers see whatever value was last set, or the defaults below if none
 * was.
 */
package com.cytavel.fmap.amap.hlmap.api.router.routers.base.overlay;

import android.graphics.Color;

import com.cytavel.fmap.hb_fmap_amap.R;

/**
 * @description
 * 路线样式定义
 */
public class HLOverlayStyleManager {

    /**
     * Created when the class loads, so getInstance always returns the same non-null object.
     */
    private static HLOverlayStyleManager INSTANCE = new HLOverlayStyleManager();

    public static HLOverlayStyleManager getInstance() {
        return INSTANCE;
    }

    /**
     * 路线颜色
     */
    private int routeColor = Color.BLUE;

    /**
     * 路线宽度
     */
    private float routeWidth = 40;

    /**
     * 可设置路线纹理资源id
     */
    private int routeResourceId = R.drawable.map_line;

    /**
     * 可设置路线纹理是否生效
     */
    private boolean isRouteUseBitmap = true;

    /**
     * Each setter changes the shared instance and returns it, so a change affects every later
     * reader of this style.
     */
    public HLOverlayStyleManager setRouteColor(int routeColor) {
        this.routeColor = routeColor;
        return this;
    }

    public HLOverlayStyleManager setRouteWidth(float routeWidth) {
        this.routeWidth = routeWidth;
        return this;
    }

    public HLOverlayStyleManager setRouteResourceId(int resourceId) {
        this.routeResourceId = resourceId;
        return this;
    }

    public HLOverlayStyleManager setIsRouteUseBitmap(boolean isRouteUseBitmap) {
        this.isRouteUseBitmap = isRouteUseBitmap;
        return this;
    }

    public int getRouteColor() {
        return routeColor;
    }

    public float getRouteWidth() {
        return routeWidth;
    }

    public int getRouteResourceId() {
        return routeResourceId;
    }

    public boolean isRouteUseBitmap() {
        return isRouteUseBitmap;
    }
}
