package com.cytavel.recommend.config

/** 类型标志 */
object TypeFlags {
    /** 类型1 */
    const val TYPE_ONE = 1
    /** 类型2 */
    const val TYPE_TWO = 2
    /** 类型3 */
    const val TYPE_THREE = 3
}
