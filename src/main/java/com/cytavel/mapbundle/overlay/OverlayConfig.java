/*
 * Holds one shared set of default route styles: colour, width, texture resource and whether to use
 * the texture. RideOverlay reads it when building its route line and falls back to it when no
 * colour or width was set. Setters return the same instance, so calls can be chained. Changes
 * affect only lines built afterwards.
 */
package com.cytavel.mapbundle.overlay;

import android.graphics.Color;

import com.cytavel.mapbundle.R;

public class OverlayConfig {

    /**
     * Created eagerly when the class loads; no synchronisation guards the fields.
     */
    private static OverlayConfig instance = new OverlayConfig();

    private int routeColor = Color.BLUE;

    private float routeWidth = 40;

    /**
     * A drawable resource id, turned into a bitmap only when a line is built.
     */
    private int textureRes = R.drawable.map_line;

    private boolean useTexture = true;

    public static OverlayConfig getInstance() {
        return instance;
    }

    public OverlayConfig setRouteColor(int routeColor) {
        this.routeColor = routeColor;
        return this;
    }

    public OverlayConfig setRouteWidth(float routeWidth) {
        this.routeWidth = routeWidth;
        return this;
    }

    public OverlayConfig setTextureRes(int textureRes) {
        this.textureRes = textureRes;
        return this;
    }

    public OverlayConfig setUseTexture(boolean useTexture) {
        this.useTexture = useTexture;
        return this;
    }

    public int getRouteColor() {
        return routeColor;
    }

    public float getRouteWidth() {
        return routeWidth;
    }

    public int getTextureRes() {
        return textureRes;
    }

    public boolean isUseTexture() {
        return useTexture;
    }
}
