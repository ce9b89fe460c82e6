/*
 * Signing metadata for a driver track call; every field defaults to an empty string.
 */
package com.cytavel.map.model.track

data class DriverTrackArg1(
    // 时间戳
    var timestamp: String = "",
    var appKey: String = "",
    var src: String = "",
    // 参数签名
    var signature: String = ""
)
