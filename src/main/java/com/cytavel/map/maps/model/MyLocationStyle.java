/*
 * Fluent settings for showing the user's own position, where each setter stores a value and
 * returns this. Only the icon, type, interval and show flag have getters. isFollowing reduces the
 * chosen MyLocationType to a yes or no on whether the camera moves to each new fix.
 */
package com.cytavel.map.maps.model;

/**
 * How the map wrapper shows the user's own position: icon, anchor, accuracy circle, how the
 * camera follows it, and how often it is refreshed.
 */
public final class MyLocationStyle {

    public enum MyLocationType {
        LOCATION_TYPE_SHOW,
        LOCATION_TYPE_LOCATE,
        LOCATION_TYPE_FOLLOW,
        LOCATION_TYPE_MAP_ROTATE,
        LOCATION_TYPE_LOCATION_ROTATE,
        LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER,
        LOCATION_TYPE_FOLLOW_NO_CENTER,
        LOCATION_TYPE_MAP_ROTATE_NO_CENTER
    }

    private BitmapDescriptor myLocationIcon;
    /**
     * The default type is LOCATION_TYPE_LOCATION_ROTATE, and isFollowing gives true for it.
     */
    private MyLocationType myLocationType = MyLocationType.LOCATION_TYPE_LOCATION_ROTATE;
    private float anchorU = 0.5f;
    private float anchorV = 0.5f;
    /**
     * The circle colors and stroke width start at 0 unless they are set.
     */
    private int strokeColor;
    private int radiusFillColor;
    private float strokeWidth;
    /**
     * Starts at 1000 and is stored as given, with no range check, so zero or negative values pass
     * through.
     */
    private long interval = 1000L;
    /**
     * Shown by default; showMyLocation(false) turns it off.
     */
    private boolean showMyLocation = true;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.myLocationIcon = icon;
        return this;
    }

    public MyLocationStyle myLocationType(MyLocationType type) {
        this.myLocationType = type;
        return this;
    }

    public MyLocationStyle anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        this.radiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        this.showMyLocation = show;
        return this;
    }

    public BitmapDescriptor getMyLocationIcon() {
        return myLocationIcon;
    }

    public MyLocationType getMyLocationType() {
        return myLocationType;
    }

    public long getInterval() {
        return interval;
    }

    public boolean isMyLocationShowing() {
        return showMyLocation;
    }

    /** Whether the camera moves to each new fix (the *_NO_CENTER and SHOW types keep it still). */
    public boolean isFollowing() {
        // A null type, which myLocationType(null) accepts, makes this switch throw
        // NullPointerException. Any type not listed, including one added to the enum later, falls
        // to default and gives false.
        switch (myLocationType) {
            case LOCATION_TYPE_LOCATE:
            case LOCATION_TYPE_FOLLOW:
            case LOCATION_TYPE_MAP_ROTATE:
            case LOCATION_TYPE_LOCATION_ROTATE:
                return true;
            default:
                return false;
        }
    }
}
