// Stand-in for the renamed Glide 4 (com.bumptech.glideMock; not served), handed on to the served Glide 3.7.0:
// a transformation of decoded bitmaps; Glide 3 runs it through RequestBuilder.
package com.bumptech.glideMock.load.resource.bitmap;

import android.graphics.Bitmap;

import com.bumptech.glideMock.load.Transformation;
import com.bumptech.glideMock.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class BitmapTransformation implements Transformation<Bitmap> {
    /**
     * Public here, unlike Glide 4, where it is protected and reached through transform(Context,
     * Resource, int, int).
     */
    public abstract Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight);

    /** The hex SHA-256 of the key that updateDiskCacheKey writes; Glide 3 keys its result cache with it. */
    public final String cacheId() {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            updateDiskCacheKey(digest);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
