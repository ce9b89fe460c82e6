/*
 * Reverse-geocoding contract: init() supplies the context and map, update() decides whether a
 * point or title needs a lookup, and requestRegeocode() performs one.
 */
package com.cytavel.mapbundle.map.geocode;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.cytavel.mapbundle.map.MapController.MapStateListener;

public interface RegeocodeController {
    public void setStateListener(MapStateListener stateListener);

    public void init(Context context, AMap map);

    public void update(LatLng latLng, String title, boolean force);

    public void requestRegeocode(LatLng latLng, String title);

    public void reset();

    public void destroy();

    public void refresh();
}
