/*
 * Wraps one Bitmap for use as a map icon; a null bitmap reports a size of 0.
 */
package com.cytavel.map.maps.model;

import android.graphics.Bitmap;

/**
 * An icon (marker, texture, location dot) for the map wrapper.
 */
public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    public void recycle() {
        // Checking isRecycled first makes a second recycle call harmless; getBitmap still returns
        // the recycled bitmap afterwards.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
