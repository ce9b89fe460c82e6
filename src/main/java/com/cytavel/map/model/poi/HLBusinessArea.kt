/*
 * Holds a business area as four strings and builds one from either a reverse-geocode
 * ReGeoBusinessArea or an AMap BusinessArea. Both converters return null for null input, and any
 * field a converter does not set stays an empty string.
 */
package com.cytavel.map.model.poi

import com.amap.api.services.geocoder.BusinessArea
import com.cytavel.map.model.regeo.ReGeoBusinessArea

@Suppress("unused")
class HLBusinessArea {
    /**
     * 获取商圈id
     * @return 商圈id
     */
    var id: String = ""

    /**
     * 地理坐标点
     */
    var location: String = ""

    /**
     * 获取商圈名称
     * @return 商圈名称
     */
    var name: String = ""

    /**
     * 获取所属商圈属性
     */
    var businessArea: String = ""

    companion object {
        /**
         * Copies all four fields across one to one.
         */
        fun convertReGeoBusinessAreaData(regeoBusinessArea: ReGeoBusinessArea?): HLBusinessArea? {
            if (regeoBusinessArea == null) return null
            val businessArea = HLBusinessArea()
            businessArea.businessArea = regeoBusinessArea.businessArea
            businessArea.location = regeoBusinessArea.location
            businessArea.name = regeoBusinessArea.name
            businessArea.id = regeoBusinessArea.id
            return businessArea
        }

        /**
         * AMap's BusinessArea supplies only the name here, so id, location and businessArea stay
         * empty, and a null name becomes "".
         */
        fun convertAMapBusinessAreaData(businessArea: BusinessArea?): HLBusinessArea? {
            if (businessArea == null) return null
            val hlBusinessArea = HLBusinessArea()
            hlBusinessArea.name = businessArea.name ?: ""
            return hlBusinessArea
        }
    }
}
