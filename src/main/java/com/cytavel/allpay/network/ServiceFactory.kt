/*
 * Builds API implementations from the configured Retrofit instance, throwing IllegalStateException
 * when the config or Retrofit is missing.
 */
package com.cytavel.allpay.network

import com.cytavel.allpay.init.AllPayConfigManager

/**
 * @className ServiceFactory
 * @description 服务工厂类
 */
object ServiceFactory {

    fun <T> createService(serviceClass: Class<T>): T {
        return AllPayConfigManager.config?.retrofit?.create(serviceClass)
            ?: throw IllegalStateException("支付初始化错误，请初始化网络模块")
    }
}
