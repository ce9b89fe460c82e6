/*
 * Supplies the Robotaxi gateway environment: an endpoint per environment, the API base path and
 * the business key. It also passes in an H5Environment built from the same tag. Each new instance
 * registers itself with the EnvironmentFactory singleton during construction.
 */
package com.cytavel.gateway.enviroment.robotaxi

import com.cytavel.gateway.core.env.BaseEnvironment
import com.cytavel.gateway.core.env.Endpoint
import com.cytavel.gateway.core.env.EnvironmentFactory
import com.cytavel.gateway.enviroment.BizTypeEnum
import com.cytavel.gateway.enviroment.common.H5Environment

/**
 * 网关环境-Robotaxi
 */
class RobotaxiEnv constructor(envTag: String) : BaseEnvironment(
    "com.cytavel.robotaxi",
    envTag,
    H5Environment(envTag)
) {
    init {
        EnvironmentFactory.getInstance().register(this)
    }

    /**
     * Dev uses the same host as fat, but its last argument differs.
     */
    override fun getDevEndpoint(): Endpoint =
        Endpoint.create("https://fat-robotaxi.ridehub.example", "", -1, "https://dev-ubt.ridehub.example/yukon_logging")

    override fun getFatEndpoint(): Endpoint =
        Endpoint.create("https://fat-robotaxi.ridehub.example", "", -1, "https://fat-ubt.ridehub.example/yukon_logging")

    /**
     * Uat and vuat return identical endpoints.
     */
    override fun getUatEndpoint(): Endpoint =
        Endpoint.create("https://uat-robotaxi.ridehub.example", "",-1,"https://uat-ubt.ridehub.example/yukon_logging")

    override fun getVuatEndpoint(): Endpoint =
        Endpoint.create("https://uat-robotaxi.ridehub.example", "",-1,"https://uat-ubt.ridehub.example/yukon_logging")

    override fun getPreEndpoint(): Endpoint =
        Endpoint.create("https://pre-robotaxi.ridehub.example", "", -1,"https://pre-ubt.ridehub.example/yukon_logging")

    override fun getProEndpoint(): Endpoint =
        Endpoint.create("https://robotaxi.ridehub.example", "", -1,"https://ubt.ridehub.example/yukon_logging")

    override fun getApiBaseUrl(): String = endpoint.getServerUrl() + "/api"

    override fun getBizType(): String = BizTypeEnum.ROBOTAXI.bizType

    /**
     * Returns true only for the exact tags dev, devTest and fat, and false for uat, pre or any
     * other value.
     */
    fun isDevEnv(): Boolean =
        "dev" == environment || "devTest" == environment || "fat" == environment
}
