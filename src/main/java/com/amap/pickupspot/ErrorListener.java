/*
 * Callback that reports an error as a numeric code plus message text.
 */
package com.amap.pickupspot;

public interface ErrorListener {
    public void onError(int error, String message);
}
