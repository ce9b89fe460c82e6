/*
 * Reads widthPixels and heightPixels from the display metrics of the given Context's resources.
 * The values follow that Context's current configuration, so width and height trade places when
 * the screen rotates.
 */
package com.cytavel.publicbundle.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen size of the device the app runs on, in pixels.
 */
public class AppHolder {

    public static int screenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int screenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
