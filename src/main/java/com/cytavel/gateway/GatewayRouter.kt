package com.cytavel.gateway

import com.cytavel.gateway.enviroment.BizTypeEnum
import com.cytavel.gateway.enviroment.getBizTag
import com.cytavel.gateway.enviroment.getBizUrl
import com.cytavel.networking.http.core.BaseUrlSelector
import com.cytavel.networking.http.core.ServiceFactory
import retrofit2.Retrofit

/**
 * Makes the Retrofit of a business gateway: its base URL is the gateway address of the business type
 * (given by its bizType or its BizTypeEnum name), through the app's network client.
 */
class GatewayRouter private constructor() {

    fun createRetrofit(bizType: String): Retrofit {
        val type = BizTypeEnum.values().firstOrNull { it.name == bizType || it.bizType == bizType }?.bizType ?: bizType
        return ServiceFactory.create(object : BaseUrlSelector() {
            override fun url(): String = getBizUrl(type)

            override fun onTestFailed() {
            }
        })
    }

    /**
     * The address of a business type that has a biz tag (no gateway of its own): the platform
     * gateway of the current environment, followed by the tag.
     */
    fun route(bizType: String): String {
        val base = GatewayManager.getInstance().getEnvironment(BizTypeEnum.PLATFORM.bizType).baseUrl
        return base + "/" + getBizTag(bizType)
    }

    companion object {
        private val shared by lazy { GatewayRouter() }

        @JvmStatic
        fun getInstance(): GatewayRouter = shared
    }
}
