/*
 * Builds API service proxies by asking the gateway router for the Retrofit client of the PLATFORM
 * business type and calling create on the given interface.
 */
package com.cytavel.deviceinfo.service

import com.cytavel.gateway.GatewayRouter
import com.cytavel.gateway.enviroment.BizTypeEnum

/**
 * API 服务提供者
 */
public object ApiServiceProvider {

    /**
     * 创建业务API服务
     *
     * @param serviceClass API服务接口类
     * @return API服务实例
     */
    public fun <T> createService(serviceClass: Class<T>): T {
        val gateway = GatewayRouter.getInstance()
        val router = gateway.getRetrofit(
            BizTypeEnum.PLATFORM.bizType
        )
        return router.create(serviceClass)
    }
}
