// Stand-in for the renamed Glide 4 (com.bumptech.glideMock; not served), handed on to the served Glide 3.7.0:
// rounds the corners by a radius in pixels.
package com.bumptech.glideMock.load.resource.bitmap;

import android.graphics.Bitmap;

import com.bumptech.glideMock.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

public final class RoundedCorners extends BitmapTransformation {
    private static final String ID = "com.bumptech.glideMock.load.resource.bitmap.RoundedCorners";
    private final int roundingRadius;

    public RoundedCorners(int roundingRadius) {
        // A radius of 0 or less is kept, unlike Glide 4, which throws IllegalArgumentException for
        // it.
        this.roundingRadius = roundingRadius;
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.roundedCorners(pool, toTransform, roundingRadius);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((ID + roundingRadius).getBytes(CHARSET));
    }
}
