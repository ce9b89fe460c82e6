package com.cytavel.recommend.ubt

/** 推荐点列表曝光埋点数据 */
data class HLRecExposeShowUbt(
    val spots: List<HLRecSpotUbt>,
    val areaId: String,
    val isZoom: Boolean,
    val mapLat: Double,
    val mapLng: Double,
    val extra: HLRecExtraUbt
)
