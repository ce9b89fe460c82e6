/*
 * Rescales marker bitmaps. When a pixel size is given, the image is scaled to that size. When none
 * is given, a fixed factor is chosen from the screen density, which is read through the context's
 * display metrics.
 */
package com.cytavel.fmap.amap.hlmap.api.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

public class HLFMapUtilMarker {

    /**
     * 根据屏幕像素密度对marker显示图片做缩放处理
     *
     * @param w      期望的像素宽度值
     * @param h      期望的像素高度值
     * @param bitmap 需要进行缩放的图片对象
     */
    public static Bitmap zoomBitmap(Context context, Bitmap bitmap, int w, int h) {
        int densityDpi = getDensity(context); // 获取当前设备屏幕的像素密度；
        int imgW = bitmap.getWidth();         // 获取原始图片的像素宽度；
        int imgH = bitmap.getHeight();        // 获取原始图片的像素高度；

        // A non-positive w or h means the factor is chosen by density. At 320 dpi a 90×60 image
        // becomes 60×40, at 640 dpi it becomes 120×80, and any other density returns the original
        // bitmap unchanged.
        if (w <= 0 || h <= 0) {
            if (densityDpi == 320) { // 缩小为原图的2/3
                w = imgW * 2 / 3;
                h = imgH * 2 / 3;
            } else if (densityDpi == 640) { // 放大为原图的4/3
                w = imgW * 4 / 3;
                h = imgH * 4 / 3;
            } else { // 其他密度不缩放
                return bitmap;
            }
        }

        // Scale factors are computed per axis in float, so an explicit w and h that differ from
        // the image's aspect ratio stretch it.
        float scaleW = w * 1.0f / imgW;  // 计算缩放比;
        float scaleH = h * 1.0f / imgH;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleH);

        // The matrix is applied to the whole source rectangle with filtering, giving a new bitmap
        // of the scaled size.
        return Bitmap.createBitmap(bitmap, 0, 0, imgW, imgH, matrix, true);
    }

    // 获取当前设备屏幕的像素密度；
    private static int getDensity(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dMetrics = resources.getDisplayMetrics();
        return dMetrics.densityDpi;
    }

}
