/*
 * Creates a service of the requested type on each call, from the client that
 * GatewayRouter.getRetrofit returns for BizTypeEnum.PLATFORM.
 */
package com.cytavel.bundlelibrary.web.service

import com.cytavel.gateway.GatewayRouter
import com.cytavel.gateway.enviroment.BizTypeEnum

object ServiceLocator {
    fun <T> getService(serviceClass: Class<T>): T {
        return GatewayRouter.getInstance()
                .getRetrofit(BizTypeEnum.PLATFORM.bizType)
                .create(serviceClass)
    }
}
