/*
 * Callback given the new visibility state.
 */
package com.amap.pickupspot;

public interface VisibilityListener {
    void onVisibilityChanged(boolean visible);
}
