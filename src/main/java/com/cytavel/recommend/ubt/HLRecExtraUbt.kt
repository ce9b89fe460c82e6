package com.cytavel.recommend.ubt

/** 推荐点埋点扩展信息 */
data class HLRecExtraUbt(
    val version: String,
    val timestamp: Long
)
