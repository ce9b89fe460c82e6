/*
 * Holds the caller credentials sent with a request; every field is nullable and null by default.
 */
package com.cytavel.map.model.drive

data class PointArg1(
    var timestamp: String? = null, //当前时间戳
    var appKey: String? = null, //调用方的appKey值
    var src: String? = null, //调用方标识
    var signature: String? = null //签名
)
