package com.hb.saas.smartev.init.base

import android.app.Application

/**
 * Common setup contract; envName selects the environment and debugMode turns on debug behaviour.
 */
interface AppInitializer {
    /**
     * 初始化方法
     * @param application Application 上下文
     * @param envName String 环境名
     * @param debugMode Boolean 调试模式
     */
    fun initialize(
        application: Application,
        envName: String,
        debugMode: Boolean
    )
}
