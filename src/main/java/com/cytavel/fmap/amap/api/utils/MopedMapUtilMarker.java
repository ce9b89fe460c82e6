/*
 * Rescales marker bitmaps. When both icon dimensions are positive, it scales to that exact size.
 * Otherwise it scales by screen density, shrinking at 320 dpi and enlarging at 640 dpi.
 */
package com.cytavel.fmap.amap.api.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public class MopedMapUtilMarker {
    // 图片根据不同手机分辨率进行放大缩小
    public static Bitmap zoomBitmap(Context context, Bitmap bitmap, int iconWidth, int iconHeight) {
        Bitmap mapMark;
        float scaleWidth;
        float scaleHeight;

        Matrix matrix = new Matrix();
        int nDensity = getDensity(context);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Width and height are scaled separately, so the requested size sets the aspect ratio:
        // turning 100x50 into 40x40 scales by 0.4 and 0.8.
        if (iconWidth > 0 && iconHeight > 0) {
            scaleWidth = iconWidth * 1.0f / width;
            scaleHeight = iconHeight * 1.0f / height;
            matrix.postScale(scaleWidth, scaleHeight);
            mapMark = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        } else {
            switch (nDensity) {
                case 320:
                    // The integer division runs before the float conversion: a 100-pixel width
                    // gives 66, so the scale is 0.66 rather than two thirds.
                    scaleWidth = width * 2 / 3;
                    scaleHeight = height * 2 / 3;
                    matrix.postScale(scaleWidth / width, scaleHeight / height);
                    mapMark = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                    break;
                case 640:
                    scaleWidth = width * 4 / 3;
                    scaleHeight = height * 4 / 3;
                    matrix.postScale(scaleWidth / width, scaleHeight / height);
                    mapMark = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                    break;
                // Other densities return the input bitmap object itself, unscaled.
                default:
                    return bitmap;
            }
        }
        return mapMark;
    }

    private static int getDensity(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }
}
