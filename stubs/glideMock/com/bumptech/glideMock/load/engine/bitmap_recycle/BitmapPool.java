// Stand-in for the renamed Glide 4 (com.bumptech.glideMock; not served), handed on to the served Glide 3.7.0:
// Glide 3's pool of reusable bitmaps.
package com.bumptech.glideMock.load.engine.bitmap_recycle;

import android.graphics.Bitmap;

/**
 * A final class around Glide 3's pool, where Glide 4's BitmapPool is an interface that other pools
 * can implement.
 */
public final class BitmapPool {
    private final com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool;

    public BitmapPool(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool) {
        this.pool = pool;
    }

    public com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool glidePool() {
        return pool;
    }

    /** A pooled bitmap of that size and config, or a new one. */
    public Bitmap get(int width, int height, Bitmap.Config config) {
        Bitmap bitmap = pool.get(width, height, config);
        return bitmap != null ? bitmap : Bitmap.createBitmap(width, height, config);
    }
}
