package com.cytavel.map.location

/**
 * 业务方设置的参数，目前有以下配置点
 * 1、业务方分类
 * 2、定位周期
 */
class BusinessOption internal constructor(
    /**
     * 业务方类型
     */
    var businessKey: String = "",

    /**
     * 定位周期
     */
    var interval: Long = 10000
)
