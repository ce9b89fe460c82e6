/*
 * One shared marker click listener that does nothing when a marker is clicked.
 */
package com.cytavel.mapbundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;

public class DefaultMarkerClickListener implements AMap.OnMarkerClickListener {
    private static DefaultMarkerClickListener INSTANCE;
    public static AMap.OnMarkerClickListener getInstance() {
        if(INSTANCE == null){
            INSTANCE = new DefaultMarkerClickListener();
        }
        return INSTANCE;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true marks the click as handled, so the map SDK skips its default marker
        // reaction.
        return true;
    }
}
