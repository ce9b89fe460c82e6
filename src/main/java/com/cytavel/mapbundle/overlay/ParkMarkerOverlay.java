/*
 * Shows one parking-spot marker on an AMap. The icon is a layout inflated and rendered to a bitmap
 * with the title filled in. Callers build it with a context, map and info, then call show to add
 * the marker and hide to remove it. The marker's position and title come from the info fields.
 */
package com.cytavel.mapbundle.overlay;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.cytavel.mapbundle.R;

/**
 * 停车点图层使用
 */

public class ParkMarkerOverlay {

    private Context context;
    private AMap map;
    private ParkMarkerOverlay.ParkMarkerInfo info;
    private Marker marker;

    public ParkMarkerOverlay(Context context, AMap map, ParkMarkerInfo info) {
        this.context = context;
        this.map = map;
        this.info = info;
    }

    /**
     * Non-static inner class, so an instance needs an enclosing overlay, as in overlay.new
     * ParkMarkerInfo().
     */
    public class ParkMarkerInfo {
        private double latitude;
        private double longitude;
        private String title;

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * 创建信息窗口
     *
     * @return
     */
    private BitmapDescriptor createInfoIcon() {
        // Inflated with no parent, so it is measured only when converted to a bitmap below.
        View titleLayout = View.inflate(context, R.layout.map_view_toast_park, null);
        TextView tvTitle = (TextView) titleLayout.findViewById(R.id.title);
        tvTitle.setText(info.title);
        return BitmapDescriptorFactory.fromView(titleLayout);
    }

    /**
     * Each call adds a new marker and overwrites the stored reference. A failure while building or
     * adding is printed and leaves marker unchanged.
     */
    public void show() {
        try {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(info.latitude, info.longitude));
            markerOptions.title(info.title);
            markerOptions.icon(createInfoIcon());
            marker = map.addMarker(markerOptions);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs show to have stored a marker first; the reference is kept after removal.
     */
    public void hide() {
        marker.remove();
    }
}
