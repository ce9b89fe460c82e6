/*
 * Immutable result for one experiment: the chosen version ID, its arguments, where the data came
 * from (ONLINE, CACHE or DEFAULT) and an optional error.
 */
package com.cytavel.abtest.core.bean

class AbTestResult constructor(
    val experimentId: String,        //实验ID
    val versionID: String?,          //实验下的版本ID
    val versionArgs: Map<String, String?>?, //版本参数
    val type: Int = DEFAULT,           //数据来源类型
    val error: AbTestErrorInfo? = null
) {
    internal var dataType = -1

    companion object {
        /**
         * 在线获取的数据
         */
        const val ONLINE = 0
        /**
         * 缓存本地的数据
         */
        const val CACHE = 1
        /**
         * 默认数据
         */
        const val DEFAULT = 2
    }

}
