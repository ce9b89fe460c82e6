/*
 * Static helpers that move, zoom and measure an AMap camera, using zoom and duration values from
 * MapConfig. If an animation is cancelled, the animate methods jump straight to the target, so the
 * camera still ends at the requested place.
 */
package com.cytavel.mapbundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUtils {
    public static void animateToCoordinatesZoomed(double latitude,double longitude,AMap map) {
        animateToLocationZoomed(new LatLng(latitude, longitude), map);
    }
    /**
     * Does nothing if either argument is null; otherwise animates to the location at DEFAULT_ZOOM
     * (18) over ANIMATE_DURATION_MS.
     */
    public static void animateToLocationZoomed(LatLng location,AMap map) {
        if (null != location && null != map) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, MapConfig.DEFAULT_ZOOM),MapConfig.ANIMATE_DURATION_MS , new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onCancel() {
                    // On cancel, jumps to the target at DEFAULT_ZOOM, and resetZoom then sets that
                    // zoom once more.
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, MapConfig.DEFAULT_ZOOM);
                    map.moveCamera(cameraUpdate);
                    CameraUtils.resetZoom(map);
                }
            });
        }
    }
    public static void animateToCoordinates(double latitude,double longitude,AMap map) {
        animateToLocation(new LatLng(latitude, longitude), map);
    }

    public static void animateToLocation(LatLng location, AMap map) {
        if (null != location && null != map) {
            // Only the center changes and no duration is passed, so the current zoom level is
            // kept.
            map.animateCamera(CameraUpdateFactory.newLatLng(location), new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onCancel() {
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(location);
                    map.moveCamera(cameraUpdate);
                }
            });
        }
    }

    /**
     * Reads the current center and zoom, then animates to the same center one level closer over
     * ZOOM_ANIMATE_DURATION_MS; for example, zoom 15.0 becomes 16.0. Returns early if the map
     * gives no camera position.
     */
    public static void zoomInOne(AMap map){
        CameraPosition position = map.getCameraPosition();
        if(null == position){
            return;
        }
        LatLng center = position.target;
        int zoomStep = 1;
        float zoom = position.zoom + zoomStep;
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(center,zoom), MapConfig.ZOOM_ANIMATE_DURATION_MS, null);
    }

    public static void zoomTo(AMap map,float level){
        map.moveCamera(CameraUpdateFactory.zoomTo(level));
    }

    public static void resetZoom(AMap map){
        zoomTo(map,MapConfig.DEFAULT_ZOOM);
    }

    public static void animateToBounds(AMap map, LatLngBounds latLngBounds, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        map.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(latLngBounds,paddingLeft, paddingTop, paddingRight, paddingBottom));
    }

    /**
     * Averages latitude and longitude separately; for example, (30,120) and (32,122) give
     * (31,121).
     */
    public static LatLng midpoint(LatLng point1, LatLng point2) {
        return new LatLng((point1.latitude + point2.latitude)/2, (point1.longitude + point2.longitude)/2);
    }

    /**
     * True only when the given bounds lie wholly inside the area visible at the current center and
     * zoom.
     */
    public static boolean isBoundsVisible(AMap mMap, LatLngBounds latLngBounds) {
        LatLngBounds currentBounds = mMap.getProjection().getMapBounds(mMap.getCameraPosition().target, mMap.getCameraPosition().zoom);
        return currentBounds.contains(latLngBounds);
    }

    /**
     * Treats latitude and longitude as flat x/y coordinates and returns the result in degrees; for
     * example, (0,0) to (3,4) gives 5.0.
     */
    public static double distance(LatLng point1, LatLng point2) {
        return Math.sqrt(Math.pow((point1.latitude - point2.latitude), 2) + Math.pow((point1.longitude - point2.longitude), 2));
    }
}
