/*
 * A point with latitude, longitude and a POI id that can convert itself into the AMap map and
 * search coordinate types.
 */
package com.cytavel.recommend.model

import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint

interface LatLngCoordinate {
    fun toALatLng(): LatLng

    fun toLatLngPoint(): LatLonPoint

    /**
     * 纬度
     */
    var lat: Double

    /**
     * 经度
     */
    var lng: Double

    /**
     * 点位id
     */
    var poiId: String
}
