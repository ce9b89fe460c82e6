/*
 * Signing metadata for a track-by-id request; every field defaults to an empty string.
 */
package com.cytavel.map.model.track

data class HLTrackByIdArg1(
    // 时间戳
    var timestamp: String = "",
    // appKey
    var appKey: String = "",
    var src: String = "",
    // 参数签名
    var signature: String = ""
)
