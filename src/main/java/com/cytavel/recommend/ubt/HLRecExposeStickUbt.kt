package com.cytavel.recommend.ubt

import com.cytavel.recommend.model.StickSource

/** 推荐点吸附曝光埋点数据 */
data class HLRecExposeStickUbt(
    val spot: HLRecSpotUbt?,
    val source: StickSource,
    val mapLat: Double,
    val mapLng: Double,
    val extra: HLRecExtraUbt
)
