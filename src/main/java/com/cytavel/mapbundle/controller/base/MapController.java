/*
 * Contract for a map controller: init supplies the Context and AMap, setListener registers a state
 * listener, release, pause and resume are lifecycle hooks, and moveTo takes a target coordinate.
 */
package com.cytavel.mapbundle.controller.base;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.cytavel.mapbundle.map.MapController.MapStateListener;

public interface MapController {

    void init(Context context, AMap map);

    void setListener(MapStateListener listener);

    void release();

    void pause();

    void resume();

    void moveTo(LatLng latLng);
}
