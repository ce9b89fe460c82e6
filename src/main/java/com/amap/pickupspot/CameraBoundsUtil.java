/*
 * Static helpers for the pickup-spot map. expandBounds grows the given bounds so the center point
 * ends up in their middle. The move and animate methods pass that result to the camera with 10 px
 * padding. The file also formats coordinates as text and converts dp to pixels.
 */
package com.amap.pickupspot;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CameraBoundsUtil {

    /**
     * Applies the camera change at once. animateCameraToBounds does the same with animation.
     */
    public static void moveCameraToBounds(AMap mAmap, LatLngBounds bounds, LatLng center) {
        LatLngBounds newBounds = expandBounds(bounds, center);
        mAmap.moveCamera(CameraUpdateFactory.newLatLngBounds(newBounds, 10));
    }

    public static void animateCameraToBounds(AMap mAmap, LatLngBounds bounds, LatLng center) {
        LatLngBounds newBounds = expandBounds(bounds, center);
        mAmap.animateCamera(CameraUpdateFactory.newLatLngBounds(newBounds, 10));
    }

    /**
     * For each axis, takes the bound edge farther from center and mirrors it across center (2c -
     * edge). Including that mirrored point makes the bounds symmetric about center. Example:
     * center latitude 30, SW 29, NE 30.5; NE is not farther, so yLarge = 60 - 29 = 31, and
     * latitude then spans 29..31. When both mirrored coordinates fall on the same side they share
     * one point. Otherwise each point takes center's value on its other axis.
     */
    public static LatLngBounds expandBounds(LatLngBounds bounds, LatLng center) {
        LatLng boundsSW = bounds.southwest;
        LatLng boundsNE = bounds.northeast;
        double yLarge = 0;
        double yLess = 0;
        double xLarge = 0;
        double xLess = 0;
        // On equal distances the else branch runs, so the SW edge is the one mirrored.
        if (Math.abs(boundsNE.latitude - center.latitude) > Math.abs(boundsSW.latitude - center.latitude)) {
            yLess = 2 * center.latitude - boundsNE.latitude;
            xLess = center.longitude;
        } else {
            yLarge = 2 * center.latitude - boundsSW.latitude;
            xLarge = center.longitude;
        }
        if (Math.abs(boundsNE.longitude - center.longitude) > Math.abs(boundsSW.longitude - center.longitude)) {
            xLess = 2 * center.longitude - boundsNE.longitude;
            if (yLess == 0) {
                yLess = center.latitude;
            }
        } else {
            xLarge = 2 * center.longitude - boundsSW.longitude;
            if (yLarge == 0) {
                yLarge = center.latitude;
            }
        }
        LatLngBounds newBounds;
        // A value of 0 also means "not set" here. A mirrored point whose latitude or longitude is
        // exactly 0 is therefore not added.
        if (yLess == 0 || xLess == 0) {
            newBounds = bounds;
        } else {
            // including returns new bounds widened to contain the point.
            newBounds = bounds.including(new LatLng(yLess, xLess));
        }
        if (yLarge == 0 || xLarge == 0) {
            return newBounds;
        } else {
            return newBounds.including(new LatLng(yLarge, xLarge));
        }
    }

    /**
     * Output order is longitude first, then latitude, with six decimals. Locale.US keeps the
     * decimal separator a dot on every device. The '#' pattern drops a leading zero, so 116.397,
     * 0.5 becomes "116.397000,.500000".
     */
    public static String formatLatLng(LatLng latLng) {
        DecimalFormat decimalFormat = new DecimalFormat("#.000000", new DecimalFormatSymbols(Locale.US));
        return decimalFormat.format(latLng.longitude) + "," + decimalFormat.format(latLng.latitude);
    }

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive results to the nearest pixel. For example, 6 dp at density
        // 2.75 gives 16.5 + 0.5 = 17.
        return (int) (dp * scale + 0.5f);
    }
}
