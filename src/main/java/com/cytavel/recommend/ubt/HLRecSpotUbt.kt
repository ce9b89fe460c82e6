package com.cytavel.recommend.ubt

/** 推荐点埋点基础数据 */
data class HLRecSpotUbt(
    val lat: Double,
    val lng: Double,
    val index: Int,
    val id: String
)
