// Stand-in for the renamed Glide 4 (com.bumptech.glideMock; not served), handed on to the served Glide 3.7.0:
// crops and scales of bitmaps, the first two by Glide 3's own.
package com.bumptech.glideMock.load.resource.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glideMock.load.engine.bitmap_recycle.BitmapPool;

public final class TransformationUtils {
    private TransformationUtils() {
    }

    public static Bitmap centerCrop(BitmapPool pool, Bitmap toCrop, int width, int height) {
        if (toCrop.getWidth() == width && toCrop.getHeight() == height) return toCrop;
        Bitmap.Config config = toCrop.getConfig() != null ? toCrop.getConfig() : Bitmap.Config.ARGB_8888;
        return com.bumptech.glide.load.resource.bitmap.TransformationUtils.centerCrop(
                pool.get(width, height, config), toCrop, width, height);
    }

    public static Bitmap fitCenter(BitmapPool pool, Bitmap toFit, int width, int height) {
        return com.bumptech.glide.load.resource.bitmap.TransformationUtils.fitCenter(toFit, pool.glidePool(), width, height);
    }

    /** The largest centred circle of the bitmap, scaled to the smaller of width and height. */
    public static Bitmap circleCrop(BitmapPool pool, Bitmap toCrop, int width, int height) {
        int size = Math.min(width, height);
        Bitmap square = centerCrop(pool, toCrop, size, size);
        return round(pool, square, size / 2f);
    }

    public static Bitmap roundedCorners(BitmapPool pool, Bitmap toRound, int radius) {
        return round(pool, toRound, radius);
    }

    private static Bitmap round(BitmapPool pool, Bitmap source, float radius) {
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        result.eraseColor(0);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(result).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return result;
    }
}
