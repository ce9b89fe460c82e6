package com.cytavel.thirdpartypay.init

import android.content.Context
import com.cytavel.thirdpartypay.module.base.BasePayPlatform

/**
 * Process-wide state shared by all lookups. Entries are never removed.
 */
internal object InitDataHolder {
    var context: Context? = null

    /**
     * 存放各各三方支付渠道的服务名映射对应渠道的信息
     * Key 是serviceName, value 是对应的BasePayPlatform子类对象
     */
    var platformMap = mutableMapOf<String, BasePayPlatform<*>>()

    /**
     * 存放各各三方支付渠道的服务名映射对应渠道的信息
     * Key 是serviceName, value 是对应的BasePayPlatform子类
     * 用于ThirdPartyPayApi缓存各个服务名对应的 BasePayPlatform 子类
     */
    var annotationClassMap = mutableMapOf<String, Class<BasePayPlatform<*>>>()

}
