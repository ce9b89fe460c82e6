/*
 * Conversion helpers between the AMap services point type and the map's LatLng, plus factories for
 * scaled bitmaps, styled polyline options and circle options. Each method is static and builds a
 * new object from its arguments.
 */
package com.cytavel.fmap.amap.hlmap.api.router.util;

import android.graphics.Bitmap;

import com.amap.api.services.core.LatLonPoint;
import com.cytavel.fmap.hb_fmap_amap.R;
import com.cytavel.map.maps.model.BitmapDescriptor;
import com.cytavel.map.maps.model.BitmapDescriptorFactory;
import com.cytavel.map.maps.model.CircleOptions;
import com.cytavel.map.maps.model.LatLng;
import com.cytavel.map.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class HLFMapServicesUtil {
    public static int BUFFER_SIZE = 2048;

    public static LatLonPoint convertToLatLonPoint(LatLng point) {
        return new LatLonPoint(point.latitude, point.longitude);
    }

    public static LatLng convertToLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    public static ArrayList<LatLng> convertArrList(List<LatLonPoint> shapes) {
        ArrayList<LatLng> lineShapes = new ArrayList<LatLng>();
        // Point order is kept; an empty list yields an empty ArrayList, while a null list throws.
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
        // Dimensions are truncated toward zero: a 100×75 bitmap at scale 0.5 becomes 50×37. A
        // scale small enough to give zero width or height makes createScaledBitmap throw
        // IllegalArgumentException.
        int x = (int) (scale * width);
        int y = (int) (scale * height);
        return Bitmap.createScaledBitmap(bitmap, x, y, true);
    }

    public static PolylineOptions GetPolylineOptions(int color, float width, boolean isUseTexture) {
        // The texture is always the map_line drawable and is attached only when isUseTexture is
        // true; colour and width are set in both cases.
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.map_line);
        PolylineOptions polylineOptions = new PolylineOptions();
        if (isUseTexture) {
            polylineOptions.setCustomTexture(bitmapDescriptor);
        }
        polylineOptions.setUseTexture(isUseTexture);
        polylineOptions.color(color);
        polylineOptions.width(width);
        return polylineOptions;
    }

    /**
     * 圆的半径取传入值的一半
     *
     * @param centerPoint 中心点
     */
    public static CircleOptions convertToCircle(LatLng centerPoint, double radius, int color, int borderColor) {
        // A radius argument of 100 draws a circle of radius 50; fill and the 1-wide stroke share
        // the same color.
        CircleOptions circleOptions = new CircleOptions().center(centerPoint)
                .radius(radius / 2)
                .fillColor(color)
                .strokeColor(color)
                .strokeWidth(1);
        return circleOptions;
    }
}
