/*
 * Process-wide singleton holding the route overlay style: line color, width, texture resource and
 * whether the texture is drawn. Each setter returns the same instance so calls can be chained.
 * Every reader sees whatever the last setter stored, because all callers share one object.
 */
package com.cytavel.fmap.amap.api.router.routers.base.overlay;

import android.graphics.Color;

import com.cytavel.fmap.hb_fmap_amap.R;

public class OverlayStyleManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static OverlayStyleManager INSTANCE = new OverlayStyleManager();

    /**
     * Default color used until setRouteColor is called.
     */
    private int routeColor = Color.BLUE;
    //路线宽度
    private float routeWidth = 40;
    //纹理资源
    private int routeResourceId = R.drawable.map_line;
    //路线是否使用纹理
    private boolean isRouteUseBitmap = true;

    public static OverlayStyleManager getInstance() {
        return INSTANCE;
    }

    public OverlayStyleManager setRouteColor(int routeColor) {
        this.routeColor = routeColor;
        return this;
    }

    public OverlayStyleManager setRouteWidth(float routeWidth) {
        this.routeWidth = routeWidth;
        return this;
    }

    public OverlayStyleManager setRouteResourceId(int routeResourceId) {
        this.routeResourceId = routeResourceId;
        return this;
    }

    public OverlayStyleManager setIsRouteUseBitmap(boolean isRouteUseBitmap) {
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
