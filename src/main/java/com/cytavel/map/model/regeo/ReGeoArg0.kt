package com.cytavel.map.model.regeo

import com.cytavel.map.model.base.HLLatLonPoint

/**
 *逆地理编码请求参数
 */
data class ReGeoArg0(
    /**经纬度*/
    var locations: HLLatLonPoint? = null,
    /**
     * 周边参数
     */
    var radius: Float = 500f
)
