package com.cytavel.map.model.geocode

/**
 * 接口请求参数 - 地址编码
 */

data class GeoArg0(
    var address: String = "", //结构化地址信息
    var city: String = "" //指定查询的城市
)
