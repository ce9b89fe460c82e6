/*
 * Two camera callbacks; RecommendSpot implements both by recomputing its on-screen rectangle.
 */
package com.amap.pickupspot;

public interface CameraChangeListener {
    public void onCameraIdle();

    public void onCameraChange();
}
