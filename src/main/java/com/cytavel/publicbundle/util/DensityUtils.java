/*
 * Every conversion reads the DisplayMetrics of the given Context's resources and goes through
 * TypedValue.applyDimension, so results follow that Context's density and, for sp, its font scale.
 * The int results all end in Math.round. The aliases (dip2px, dpToPx, spToPx and the int
 * overloads) only forward.
 */
package com.cytavel.publicbundle.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Converts dp and sp to pixels with the display metrics of the given Context, and reads the screen size.
 */
public final class DensityUtils {
    private DensityUtils() {
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static float getDensity(Context context) {
        return metrics(context).density;
    }

    public static float convertDpToPixel(Context context, float dp) {
        // applyDimension multiplies dp by density: at density 2.75, 16dp gives 44.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context));
    }

    /** dp to whole pixels, rounded. */
    public static int dp2px(Context context, float dp) {
        // Math.round rounds half up: at density 1.5, 10dp gives 15, and 3dp gives 4.5, which
        // rounds to 5.
        return Math.round(convertDpToPixel(context, dp));
    }

    /**
     * The cast sends the call to the float overload; without it, this method would call itself
     * forever.
     */
    public static int dp2px(Context context, int dp) {
        return dp2px(context, (float) dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dip2px(Context context, int dp) {
        return dp2px(context, (float) dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, int dp) {
        return dp2px(context, (float) dp);
    }

    /** sp to whole pixels, rounded. */
    public static int sp2px(Context context, float sp) {
        // sp is scaled by scaledDensity, which is density times the user's font scale. At density
        // 2 and font scale 1.3, 14sp gives 36.4, which rounds to 36.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context)));
    }

    public static int spToPx(Context context, float sp) {
        return sp2px(context, sp);
    }

    /** The screen's width (x) and height (y) in pixels. */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = metrics(context);
        // Point.x holds the width and Point.y the height.
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
