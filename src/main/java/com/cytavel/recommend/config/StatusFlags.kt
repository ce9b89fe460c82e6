package com.cytavel.recommend.config

/** 状态标志 */
object StatusFlags {
    /** 状态1 */
    const val STATUS_ONE = 1
    /** 状态2 */
    const val STATUS_TWO = 2
}
