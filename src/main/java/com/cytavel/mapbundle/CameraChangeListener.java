/*
 * Listener that receives the map and camera position while the camera moves and again once it
 * stops.
 */
package com.cytavel.mapbundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;

public interface CameraChangeListener {
    void onCameraMoving(AMap map, CameraPosition cameraPosition);
    void onCameraIdle(AMap map,CameraPosition cameraPosition);
}
