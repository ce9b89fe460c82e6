/*
 * Integer codes for where experiment data came from (server or user fallback, fresh or cached),
 * with a display label for each code.
 */
package com.cytavel.abtest.core.bean

object LocalExperimentTypes {
    /** 服务端数据 */
    const val TYPE_SERVER_DATA = 0
    /** 服务端缓存数据 */
    const val TYPE_SERVER_CACHE_DATA = 1
    /** 用户打底缓存数据 */
    const val TYPE_USER_CACHE_DATA = 2
    /** 用户打底数据 */
    const val TYPE_USER_DATA = 3

    /** 未知 */
    const val TYPE_UNKNOWN = -1


    /**
     * Any code outside 0 to 3, including TYPE_UNKNOWN, maps to the unknown label.
     */
    fun toMsg(type: Int): String = when (type) {
        TYPE_SERVER_DATA -> "server数据"
        TYPE_SERVER_CACHE_DATA -> "server缓存数据"
        TYPE_USER_CACHE_DATA -> "用户兜底缓存"
        TYPE_USER_DATA -> "用户兜底数据"
        else -> "未知"
    }
}
