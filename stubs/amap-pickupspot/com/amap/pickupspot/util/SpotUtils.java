package com.amap.pickupspot.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.amap.pickupspot.AreaInfo;
import com.amap.pickupspot.RecommendSpot;
import com.amap.pickupspot.RecommendSpotInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap pickup-spot SDK's helpers (the SDK is not served by any registry).
 */
public final class SpotUtils {
    private SpotUtils() {
    }

    /** The SDK's key for AMap's key check; this build has none. */
    public static String getKey() {
        return "";
    }

    public static List<RecommendSpotInfo> toSpotInfos(List<RecommendSpotInfo> spots) {
        return spots == null ? null : new ArrayList<>(spots);
    }

    public static List<AreaInfo> toAreaInfos(List<AreaInfo> areas) {
        return areas == null ? null : new ArrayList<>(areas);
    }

    /** The spot among spots that shows info, or null. */
    public static RecommendSpot findSpot(List<RecommendSpot> spots, RecommendSpotInfo info) {
        for (RecommendSpot spot : spots) {
            if (spot != null && info.equals(spot.getSpotInfo())) return spot;
        }
        return null;
    }

    /** Lays the view out at its natural size and draws it into a bitmap. */
    public static Bitmap viewToBitmap(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
