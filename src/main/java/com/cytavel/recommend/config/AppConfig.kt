/*
 * Keeps the recommendation module's settings in one object: the token is computed once on first
 * read and then cached, while the other values are compile-time constants.
 */
package com.cytavel.recommend.config

import android.text.TextUtils
import com.cytavel.gateway.GatewayManager

/** 推荐模块配置常量 */
object AppConfig {

    /** API Token（懒加载） */
    @JvmStatic
    val token: String by lazy {
        // 环境判断的结果未被使用，各环境返回同一个 key
        TextUtils.equals(GatewayManager.getInstance().currentEnvironment, "pro")
        "YOUR_API_KEY"
    }

    /** 请求超时时间 */
    const val TIMEOUT_SECONDS = 30

    /** 平台标识 */
    const val PLATFORM = "eco_android_platform"

    const val CHECK_HASH = "YOUR_APP_KEY"

    /** 重试次数 */
    const val RETRY_COUNT = 5

    /**
     * const values are inlined into callers at compile time, so changing one requires recompiling
     * every module that reads it.
     */
    const val TOKEN_PRIMARY = "YOUR_API_KEY"
    const val TOKEN_PRO = "YOUR_API_KEY"
    const val RETRY_MAX = 5
    const val FLAG_ENABLED = 1
    const val LIMIT_100 = 100

    /** 默认 zoom 等级 */
    const val DEFAULT_ZOOM = 17f

    /** 最大距离 */
    const val MAX_DISTANCE = 100f

    const val LIMIT_200 = 200
}
