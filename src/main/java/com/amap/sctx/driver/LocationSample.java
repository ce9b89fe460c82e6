/*
 * Holds one sample of a map coordinate, a speed and a timestamp, each with a plain getter and
 * setter that store values unchecked, so the position may be null.
 */
package com.amap.sctx.driver;

import com.amap.api.maps.model.LatLng;

public final class LocationSample {
    private LatLng position;
    private float speed;
    private long timestamp;

    public final LatLng getPosition() {
        return this.position;
    }

    public final void setPosition(LatLng latLng) {
        this.position = latLng;
    }

    public final float getSpeed() {
        return this.speed;
    }

    public final void setSpeed(float speed) {
        this.speed = speed;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
