/*
 * Holds map constants for zoom, animation and location timing, plus one mutable city value.
 */
package com.cytavel.mapbundle;

public class MapConfig {

    /**
     * 默认缩放等级
     */
    public static final float DEFAULT_ZOOM = 18f;
    /**
     * 平移动画时间
     */
    public static final int ANIMATE_DURATION_MS = 800;

    /**
     * 缩放动画时间
     */
    public static final int ZOOM_ANIMATE_DURATION_MS = 300;

    public static final int LOCATION_TIMEOUT_MS = 1000;

    public static final String LAST_CITY_KEY = "sp_last_location_city";
    /**
     * When this is empty, MapManager keeps the default map style; a non-empty value is used as the
     * custom style id.
     */
    private String city = "";

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
