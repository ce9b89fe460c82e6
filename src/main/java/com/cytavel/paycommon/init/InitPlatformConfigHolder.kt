/*
 * Holds a shared, replaceable map of payment platform configurations, initially empty.
 */
package com.cytavel.paycommon.init

import com.cytavel.paycommon.init.config.PayPlatformConfig

/**
 * 注释:初始化的配置持有类
 */
object InitPlatformConfigHolder {

    var configMap : Map<String,PayPlatformConfig> = LinkedHashMap()

}
