/*
 * Callback that receives the full updated coordinate list when a cover's points change.
 */
package com.cytavel.mapbundle.cover;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public interface PointsListener {

    /**
     * 坐标点更换的监听
     */
    void onPointsChanged(List<LatLng> latLngArr);
}
