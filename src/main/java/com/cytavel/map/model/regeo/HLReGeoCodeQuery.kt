/*
 * Holds the settings for one reverse-geocode request: credentials, a business tag, which backend
 * to query, the point, coordinate type, search radius and whether extended fields are returned.
 */
package com.cytavel.map.model.regeo

import com.cytavel.map.model.base.HLLatLonPoint
import java.io.Serializable

class HLReGeoCodeQuery : Serializable {
    var appKey: String = ""
    var secretKey: String = ""

    /**
     * 业务标识
     */
    var businessIdentify = ""

    var reGeoQueryType = REGEO_QUERY_TYPE_GD

    /**
     * 逆地址编码输入点参数
     */
    var point: HLLatLonPoint? = null

    /**
     * 经纬度类型，默认为 autonavi
     */
    var layLonType = "autonavi"

    /**
     * 半径参数，单位为米，默认1000
     */
    var radius = 1 * 1000f

    /**
     * 是否返回扩展字段，默认为 “1”
     */
    var status = "1"

    companion object {
        const val REGEO_QUERY_TYPE_GD = "regeo_query_type_gd"
        const val REGEO_QUERY_TYPE_HELLO = "regeo_query_type_hello"
    }
}
