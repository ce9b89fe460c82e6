/*
 * A road near the queried point, with its distance and name, built from the AMap SDK's
 * RegeocodeRoad.
 */
package com.cytavel.map.model.regeo

import com.amap.api.services.geocoder.RegeocodeRoad

/**
 * 逆编码道路信息
 *
 */
class HLReGeocodeRoad {
    /**
     * 距离坐标点的距离，单位为米
     */
    var distance: Float = 0.0f
    /**
     * 道路名称
     */
    var name: String = ""

    companion object {
        /**
         * Null input returns null; a null road name becomes "".
         */
        fun convertAMapDataToHL(regeocode: RegeocodeRoad?): HLReGeocodeRoad? {
            if (regeocode == null) {
                return null
            }
            return HLReGeocodeRoad().apply {
                distance = regeocode.distance
                name = regeocode.name ?: ""
            }
        }
    }

}
