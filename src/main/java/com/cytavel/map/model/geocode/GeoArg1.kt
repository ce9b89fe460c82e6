package com.cytavel.map.model.geocode

/**
 * @Description 地址编码接口请求参数
 */
data class GeoArg1(
    var timestamp: String = "", //当前时间戳
    var appKey: String = "", //调用方的appKey值
    var src: String = "", //调用方标识
    var signature: String = "" //签名
)
