/*
 * Supplies one custom info window for AMap markers. The view is inflated once in the constructor
 * and reused for every marker, with only its text replaced by the marker's snippet.
 */
package com.cytavel.mapbundle.infowindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.cytavel.mapbundle.R;

public class CommonInfoWindow implements AMap.InfoWindowAdapter {

    private Context context;
    private View infoView;
    TextView infoText;

    public CommonInfoWindow(Context context) {
        this.context=context;
        infoView= LayoutInflater.from(context).inflate(R.layout.view_common_info_window,null);
        infoText=infoView.findViewById(R.id.tv_show_info);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        infoText.setText(marker.getSnippet());
        return infoView;
    }

    /**
     * getInfoWindow always returns a view, so AMap never falls back to this contents method and
     * returning null here has no effect.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
