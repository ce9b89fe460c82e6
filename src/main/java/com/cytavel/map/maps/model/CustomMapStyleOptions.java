/*
 * Holds a style id and an on/off flag, with setters that return this for chaining.
 */
package com.cytavel.map.maps.model;

/**
 * A custom map style chosen by its id.
 */
public final class CustomMapStyleOptions {

    private String styleId;
    /**
     * On by default, while styleId starts null.
     */
    private boolean enable = true;

    public String getStyleId() {
        return styleId;
    }

    public CustomMapStyleOptions setStyleId(String styleId) {
        this.styleId = styleId;
        return this;
    }

    public boolean isEnable() {
        return enable;
    }

    public CustomMapStyleOptions setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }
}
