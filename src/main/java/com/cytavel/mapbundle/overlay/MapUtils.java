/*
 * Static helpers for the overlay package: they read a stream fully into a byte array, convert
 * between search-service LatLonPoint and map LatLng, scale bitmaps, and build polyline and circle
 * options with fixed defaults.
 */
package com.cytavel.mapbundle.overlay;

import android.graphics.Bitmap;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.cytavel.mapbundle.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 工具类，提供坐标点转换及bitmap处理
 */
class MapUtils {

    /**
     * Chunk size for each read call in readAllBytes, 2 KB; it is public and mutable, and
     * readAllBytes allocates its buffer from the value current at call time.
     */
    public static int bufferSize = 2 * 1024;

    /**
     * 将数据流转换为byte[]
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();

        // 将inputStream写入到byteArrayOutputStream
        byte[] buffer = new byte[bufferSize];

        int read;
        // Loops until read reports end of stream with -1, appending only the count actually read
        // each pass, so a short read never copies stale buffer bytes; the stream is not closed
        // here and stays with the caller.
        while ((read = inputStream.read(buffer, 0, bufferSize)) != -1) {
            output.write(buffer, 0, read);
        }

        return output.toByteArray();
    }

    public static LatLonPoint toLatLonPoint(LatLng latLng) {
        return new LatLonPoint(latLng.latitude, latLng.longitude);
    }

    public static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    public static ArrayList<LatLng> toLatLngList(List<LatLonPoint> points) {
        ArrayList<LatLng> list = new ArrayList<LatLng>();
        for (LatLonPoint point : points) {
            list.add(toLatLng(point));
        }
        return list;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null) return null;
        // Both sizes are truncated toward zero, so a 101x50 bitmap at scale 0.5 becomes 50x25;
        // filtering is on for smoother scaling.
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
                (int) (bitmap.getHeight() * scale), true);
    }

    public static PolylineOptions createPolylineOptions(int color, float size, boolean useTexture) {
        BitmapDescriptor mCustomTexture = BitmapDescriptorFactory.fromResource(R.drawable.map_line);
        PolylineOptions options = new PolylineOptions();
        // The map_line texture descriptor is loaded on every call, but it is attached only when
        // useTexture is true.
        if (useTexture) options.setCustomTexture(mCustomTexture);
        options.setUseTexture(useTexture);
        options.color(color);
        options.width(size);
        return options;
    }

    public static CircleOptions createCircleOptions(LatLng center, double radius, int fillColor, int strokeColor) {
        CircleOptions options = new CircleOptions().center(center);
        // The given radius is halved, so passing 100 yields a circle of 50 m.
        options.radius(radius / 2.0);
        options.fillColor(fillColor);
        options = options.strokeColor(fillColor).strokeWidth(1);
        return options;
    }

}
