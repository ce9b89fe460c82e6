package com.cytavel.map.model.regeo

import java.util.ArrayList

/**
 * 逆地理中的逆地理信息
 */
data class ReGeoCode(
    /** 结构化地址信息*/
    var formattedAddress: String = "",
    /** 地址元素列表*/
    var addressComponent: ReGeoAddress? = null,
    /**poi 信息*/
    var pois: ArrayList<ReGeoPoi> = ArrayList()
)
