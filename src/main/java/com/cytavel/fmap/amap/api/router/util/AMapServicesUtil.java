/*
 * Helpers for AMap routes. They convert between the services LatLonPoint and the maps LatLng,
 * scale bitmaps, and build polyline and circle options for drawing.
 */
package com.cytavel.fmap.amap.api.router.util;

import android.graphics.Bitmap;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.cytavel.fmap.hb_fmap_amap.R;

import java.util.ArrayList;
import java.util.List;

public class AMapServicesUtil {

    public static int BUFFER_SIZE = 2048;

    public static LatLonPoint convertToLatLonPoint(LatLng latlon) {
        return new LatLonPoint(latlon.latitude, latlon.longitude);
    }

    public static LatLng convertToLatLng(LatLonPoint latlon) {
        return new LatLng(latlon.getLatitude(), latlon.getLongitude());
    }

    /**
     * Keeps the input order. An empty list gives an empty list.
     */
    public static ArrayList<LatLng> convertArrList(List<LatLonPoint> shapes) {
        ArrayList<LatLng> lineShapes = new ArrayList<>();
        for (LatLonPoint point : shapes) {
            LatLng latLng = convertToLatLng(point);
            lineShapes.add(latLng);
        }
        return lineShapes;
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Sizes are truncated toward zero: a 99-pixel width at scale 0.5 gives 49. A scale small
        // enough to make either side 0 makes createScaledBitmap throw.
        int newWidth = (int) (width * scale);
        int newHeight = (int) (height * scale);
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    public static PolylineOptions GetPolylineOptions(int color, float width, boolean useTexture) {
        // The texture is always map_line and is loaded even when useTexture is false. Color and
        // width are applied in both cases.
        BitmapDescriptor mRedTexture = BitmapDescriptorFactory.fromResource(R.drawable.map_line);
        PolylineOptions lineOptions = new PolylineOptions();
        if (useTexture) {
            lineOptions.setCustomTexture(mRedTexture);
        }
        lineOptions.setUseTexture(useTexture);
        lineOptions.color(color);
        lineOptions.width(width);
        return lineOptions;
    }

    /**
     * The radius argument is halved: passing 100 gives a circle with a radius of 50 meters. The
     * outline uses the fill color, so it does not stand out from the fill.
     */
    public static CircleOptions convertToCircle(LatLng latLng, double radius, int color, int width) {
        // 画圆
        return new CircleOptions()
                .center(latLng)
                .radius(radius / 2)
                .fillColor(color)
                .strokeColor(color)
                .strokeWidth(1);
    }
}
