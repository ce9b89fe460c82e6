/*
 * Arguments for looking up a track by id; all three are nullable strings that default to empty.
 */
package com.cytavel.map.model.track

data class HLTrackByIdArg0(
    // 行程id
    var trackId: String? = "",
    // 业务类型
    var bizType: String? = "",
    // 是否需要轨迹纠偏信息
    var correctionResult: String? = "",
)
