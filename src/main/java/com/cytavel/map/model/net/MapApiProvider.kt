/*
 * Builds the map service interface from the client that the gateway router gives for the location
 * business type.
 */
package com.cytavel.map.model.net

import com.cytavel.gateway.GatewayRouter
import com.cytavel.gateway.enviroment.BizTypeEnum
import com.cytavel.map.model.net.service2.HLMapService

object MapApiProvider {

    private inline fun <reified T : Any> createService(): T {
        return GatewayRouter.getInstance().getRetrofit(BizTypeEnum.LOCATION.bizType)
                .create(T::class.java)
    }

    /**
     * Nothing is cached here, so each call asks the router again and creates a new service.
     */
    internal fun getMapApi(): HLMapService {
        return GatewayRouter.getInstance().getRetrofit(BizTypeEnum.LOCATION.bizType)
                .create(HLMapService::class.java)
    }

}
